/*
 * Looks up the phone number for a key serial number by sending OPTION TELPHONEBYKEYSN and KEYSN to
 * the signature server. The number comes back in a Ret handed to putResult.
 */
package com.almetix.html5.action.sms;

import com.almetix.core.DbStepHttp;
import com.almetix.html5.BaseActionInter;
import com.almetix.html5.conf.SignatureConf;
import com.almetix.html5.utils.msg.Ret;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestSMSTelphoneAction extends BaseActionInter
{
  public void excute(HttpServletRequest request, HttpServletResponse response)
    throws Exception
  {
    String keysn = request.getParameter("keysn");
    Ret ret = new Ret();
    String url = SignatureConf.getiSignatureServerUrl();
    DbStepHttp http = new DbStepHttp(url);
    http.set("OPTION", "TELPHONEBYKEYSN");
    http.set("KEYSN", keysn);
    try
    {
      boolean flag = http.send();
      if (!flag)
      {
        ret.put("result", false);
        ret.put("errmsg", http.getError());
      }
      else
      {
        ret.put("result", true);
        // PHONE is read from the reply only after a successful send, so on failure or exception
        // the Ret has no phone entry.
        String phone = http.get("PHONE");
        ret.put("phone", phone);
      }
    }
    catch (Exception e)
    {
      ret.put("result", false);
    }

    putResult(ret, request);
  }
}
