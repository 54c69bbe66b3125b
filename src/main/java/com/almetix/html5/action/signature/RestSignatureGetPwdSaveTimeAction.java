/*
 * Asks the signature server for its password-saving setting and reports it as `result` plus a
 * `pwdTime` string.
 */
package com.almetix.html5.action.signature;

import com.almetix.core.DbStepHttp;
import com.almetix.html5.BaseActionInter;
import com.almetix.html5.conf.SignatureConf;
import com.almetix.html5.utils.msg.Ret;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取客户端密码保存时间。
 */

public class RestSignatureGetPwdSaveTimeAction extends BaseActionInter {

	@Override
	public void excute(HttpServletRequest request, HttpServletResponse response) {
		Ret ret = new Ret();
		String url = SignatureConf.getiSignatureServerUrl();
		DbStepHttp http = new DbStepHttp(url);
		http.set("OPTION", "GETSETTINGPWDTIME");
		try {

			if (!http.send()) {
				ret.put("result", false);
			} else {
				String pwdTime = http.get("PARAMVALUE");
				// The value is multiplied by 60 and prefixed with `s`, so `30` becomes `s1800`. A
				// non-numeric value throws here and is handled by the catch below.
				long time = Long.valueOf(pwdTime) * 60;
				pwdTime = "s" + time;
				// `result` stays false unless `PARAMTYPE` is exactly `1`, but `pwdTime` is still
				// returned in both cases.
				ret.put("result", false);
				String pwdTimeEnable = http.get("PARAMTYPE");
				if (pwdTimeEnable.equals("1")) {
					ret.put("result", true);
				}
				ret.put("pwdTime", pwdTime);
			}
		} catch (Exception e) {
			ret.put("result", false);
			// `pwdTimeEnable` is set only on this error path; the success path never sends it.
			ret.put("pwdTimeEnable", "0");
		}
		
		putResult(ret, request);
	}

}
