/*
 * Checks an SMS verification code against the signature server. The keysn and verifyCode request
 * parameters are sent as KEYSN and VERIFYCODE under OPTION CHECKSMSSERVICE, and the send outcome
 * becomes the result flag in a Ret passed to putResult.
 */
package com.almetix.html5.action.sms;

import com.almetix.core.DbStepHttp;
import com.almetix.html5.BaseActionInter;
import com.almetix.html5.conf.SignatureConf;
import com.almetix.html5.utils.msg.Ret;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestSMSCheckSMSCodeAction extends BaseActionInter
{
  public void excute(HttpServletRequest request, HttpServletResponse response)
    throws Exception
  {
    String keysn = request.getParameter("keysn");
    String verifyCode = request.getParameter("verifyCode");
    Ret ret = new Ret();
    String url = SignatureConf.getiSignatureServerUrl();
    DbStepHttp http = new DbStepHttp(url);
    http.set("OPTION", "CHECKSMSSERVICE");
    http.set("KEYSN", keysn);
    http.set("VERIFYCODE", verifyCode);
    try
    {
      // Only a send that returns true counts as a passed check; an exception gives result false
      // without errmsg.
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
