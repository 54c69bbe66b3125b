/*
 * Loads configuration once, when the class is initialised, from a classpath properties resource.
 * Getters read that one shared Properties object, and a further getter lazily creates an
 * ISignatureDao whose class name comes from the same properties.
 */
package com.almetix.html5.conf;

import com.almetix.html5.db.ISignatureDao;

import java.io.InputStream;
import java.util.Properties;

public class SignatureConf
{
  private static final Properties properties = new Properties();
  public static ISignatureDao html5DbInter;

  public static String getSpiClass()
  {
    return properties.getProperty("signature.spi");
  }

  public static String getiSignatureServerUrl()
  {
    // The key iSignautreServer.url wins; iSignatureServer.url is read only when it is missing or
    // empty, and null results if neither is set.
    String url = properties.getProperty("iSignautreServer.url");
    if ((url == null) || (url.length() < 1))
      url = properties.getProperty("iSignatureServer.url");
    return url;
  }

  public static boolean isPasswordEncrypt()
  {
    return Boolean.parseBoolean(properties.getProperty("isPasswordEncrypt", "false"));
  }

  public static String getAccessControlAllowOrigin(String def)
  {
    return properties.getProperty("signature.accessControlAllowOrigin", def);
  }

  public static String get(String key)
  {
    return properties.getProperty(key);
  }

  public static boolean containsKey(String key)
  {
    String val = properties.getProperty(key);
    if ((val == null) || (val.length() <= 0))
      return false;
    return true;
  }

  public static ISignatureDao getHtml5DbInter() {
    try {
      // Loading happens only while the public field is null. The html5.Db.Inter class needs a
      // no-argument constructor, and without that key null is returned.
      if (html5DbInter == null) {
        String className = properties.getProperty("html5.Db.Inter");
        if ((className != null) && (className.length() > 0)) {
          ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

          Class<?> clazz = Class.forName(className, true, 
            classLoader);
          html5DbInter = (ISignatureDao)clazz.newInstance();
        }
      }
      return html5DbInter;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  static
  {
    try
    {
      // /system.txt is preferred over /JavaSign.properties; if neither exists, load receives null
      // and the resulting exception aborts class initialisation.
      InputStream in = SignatureConf.class.getResourceAsStream("/system.txt");
      if (in == null) {
        in = 
          SignatureConf.class.getResourceAsStream("/JavaSign.properties");
      }

      properties.load(in);
      in.close();
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
    html5DbInter = null;
  }
}
