/*
 * Maps message keys to Mck entries, each holding a code and per-locale text, and builds Message
 * objects from them. The static initializer registers fixed entries, and put and the XML reader
 * can add more. Lookups default to the zh_CN locale and format placeholders only when arguments
 * are given.
 */
package com.almetix.html5.exception;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class MessageHelper
{
  protected static final Map<String, Mck> cache = new HashMap<String, Mck>();

  public static void put(Mck mck)
  {
    // A later entry with the same key replaces the earlier one.
    cache.put(mck.getKey(), mck);
  }

  private static void addMsg(InputStream rfile)
  {
    // Expects message children of the root with code and key attributes; each child of a message
    // named after a locale supplies that locale's text.
    SAXReader reader = new SAXReader();
    try
    {
      // keep the parser from resolving external entities and DTDs
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

      // Only zh_CN children are kept; elements for other locales are skipped silently.
      List<String> local = Arrays.asList("zh_CN");

      Document doc = reader.read(rfile);
      Element root = doc.getRootElement();
      Iterator<Element> iterTemp = root.elementIterator();

      while (iterTemp.hasNext()) {
        Element element = iterTemp.next();

        if (element.getName().equals("message")) {
          String code = element.attributeValue("code");
          String key = element.attributeValue("key");

          Mck m = new Mck(code, key);
          Iterator<Element> it = element.elementIterator();

          while (it.hasNext()) {
            Element ele = it.next();
            String locale = ele.getName();

            if (local.contains(locale)) {
              m.put(locale, ele.getText());
            }

          }

          put(m);
        }
      }
    }
    catch (DocumentException e) {
      // Parse and feature errors are rethrown unchecked, so a malformed file stops midway, keeping
      // any messages already put.
      throw new RuntimeException(e);
    }
    catch (SAXException e) {
      throw new RuntimeException(e);
    }
  }

  public static Mck getMck(String key) {
    return cache.get(key);
  }

  public static Message getMessage(MessageException e) {
    return getMessage(e, "zh_CN");
  }

  public static Message getMessage(MessageException e, String locale) {
    return getMessage(e.getKey(), locale, e.getPatterns());
  }

  public static Message getMessage(String key) {
    return getMessage(key, "zh_CN", new Object[0]);
  }

  public static Message getMessage(String key, Object... objects) {
    return getMessage(key, "zh_CN", objects);
  }

  public static Message getMessage(String key, String locale, Object... objects) {
    // A key not in the cache leaves m null and fails on the next line with a NullPointerException,
    // which MessageException.getMessage turns into the raw key.
    Mck m = cache.get(key);
    Message msg = new Message();
    msg.setCode(m.getCode());

    // With no arguments the stored text is used as is, so a placeholder such as the {0} in
    // sys.varNofind stays literal; otherwise the text, locale and arguments go to
    // MessageFormatKit.format.
    if ((objects == null) || (objects.length == 0)) {
      msg.setMsg(m.getMsg(locale));
    } else {
      msg.setMsg(MessageFormatKit.format(m.getMsg(locale), 
        locale, objects));
    }

    return msg;
  }

  static
  {
    // These entries are registered at class load, so their keys resolve without any XML file;
    // codes are strings, which lets values like 30001@gm carry a suffix.
    put(Mck.create("200", "sys.success", "操作成功"));
    put(Mck.create("300", "sys.syserror", "系统异常"));
    put(Mck.create("500", "sys.error", "系统错误 "));
    put(Mck.create("511", "sys.dataerr", "数据错误"));
    put(Mck.create("512", "sys.paramerror", "参数错误"));
    put(Mck.create("513", "sys.dataNotExist", "数据不存在"));
    put(Mck.create("514", "sys.varNofind", "[{0}]变量名不存在"));
    put(Mck.create("515", "sys.jsonErr", "非法的json格式数据"));

    put(Mck.create("11100", "iss.error", "签章服务器异常"));
    put(Mck.create("11101", "key.noseal", "当前用户没有签章"));
    put(Mck.create("11102", "key.imageerr", "印章错误"));
    put(Mck.create("11103", "key.imagebmperr", "BMP印章错误"));
    put(Mck.create("11801", "sign.certerr", "证书错误"));
    put(Mck.create("11701", "timestamp.error", "解析时间错误"));
    put(Mck.create("11800", "signdata.calerr", "计算签名数据错误"));
    put(Mck.create("11900", "loginfo.null", "日志信息不能为空"));
    put(Mck.create("30001@gm", "gm.data_verierr", "验证电子印章失败：验证电子印章签名值失败！"));
    put(Mck.create("30002@gm", "gm.cert.valierr", "验证电子印章失败：验证电子印章制章人证书有效期失败！"));
    put(Mck.create("30003@gm", "gm.sign.valierr", "验证电子印章失败：验证电子印章的有效期失败！"));
    put(Mck.create("30004@gm", "gm.signcert.valierr", "验证电子印章失败：验证签章人证书有效性失败！"));
    put(Mck.create("30005@gm", "gm.data.err", "验证电子印章失败：验证电子签章数据失败！"));
  }
}
