/*
 * Asks the signature server to apply the SMS service for a key serial number. It posts OPTION
 * APPLYSMSSERVICE with the keysn request parameter through DbStepHttp, then passes a Ret holding
 * the outcome to putResult.
 */
package com.almetix.html5.action.sms;

import com.almetix.core.DbStepHttp;
import com.almetix.html5.BaseActionInter;
import com.almetix.html5.conf.SignatureConf;
import com.almetix.html5.utils.msg.Ret;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestSMSApplySMSCodeAction extends BaseActionInter
{
  public void excute(HttpServletRequest request, HttpServletResponse response)
    throws Exception
  {
    String keysn = request.getParameter("keysn");
    Ret ret = new Ret();
    String url = SignatureConf.getiSignatureServerUrl();
    DbStepHttp http = new DbStepHttp(url);
    http.set("OPTION", "APPLYSMSSERVICE");
    http.set("KEYSN", keysn);
    try
    {
      // A false return gives result false plus the text from http.getError(); a thrown exception
      // gives result false with no errmsg entry.
      boolean flag = http.send();
      if (!flag)
      {
        ret.put("result", false);
        ret.put("errmsg", http.getError());
      }
      else
      {
        ret.put("result", true);
      }
    }
    catch (Exception e)
    {
      ret.put("result", false);
    }

    putResult(ret, request);
  }
}
