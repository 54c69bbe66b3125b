/*
 * An exception carrying a message key, format arguments and optional extra diagnostic values. Its
 * text is resolved each time through MessageHelper's cache, using the entry registered for the
 * key.
 */
package com.almetix.html5.exception;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageException extends BaseException
{
  private static final long serialVersionUID = 6988766488594879250L;
  protected String key;
  protected Object[] patterns;
  protected List<Object> infos;

  public MessageException(Mck mck, Throwable cause, Object... objects)
  {
    this(mck.getKey(), cause, objects);
  }

  public MessageException(String errKey, Throwable cause, Object... objects)
  {
    super(errKey, cause);
    this.key = errKey;
    this.patterns = objects;
  }

  public MessageException(Mck mck, Object... objects)
  {
    this(mck.getKey(), objects);
  }

  /**
   * Creates the list on first use and returns this, so calls can be chained while the exception is
   * built.
   */
  public MessageException addInfos(Object... objects) {
    if (this.infos == null)
      this.infos = new ArrayList<Object>();
    this.infos.addAll(Arrays.asList(objects));
    return this;
  }

  public MessageException(String errKey, Object... objects)
  {
    super(errKey);
    this.key = errKey;
    this.patterns = objects;
  }

  public String getKey()
  {
    return this.key;
  }

  public Object[] getPatterns() {
    return this.patterns;
  }

  public String errMsg() {
    StringBuffer sb = new StringBuffer();
    sb.append(getMessage());
    if (this.infos != null) {
      // Extra values follow a CRLF-separated errParams>> header, one per line, after the resolved
      // message.
      sb.append("\r\nerrParams>>\r\n");
      for (Object object : this.infos) {
        sb.append(object);
        sb.append("\r\n");
      }
    }
    return sb.toString();
  }

  public String getMessage() {
    try {
      return MessageHelper.getMessage(this.key, this.patterns).getMsg();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Any lookup failure, such as a key absent from the cache, falls back to the raw key as the
    // message.
    return this.key;
  }
}
