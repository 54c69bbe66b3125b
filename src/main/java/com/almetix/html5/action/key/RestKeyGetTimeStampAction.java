/*
 * Asks the signature server, with OPTION CHECKSIGNBYALL keyed by the request's keysn, for its
 * SERVERDATETIME and returns it with result true; a failed send or any exception instead gives
 * result false and the local clock in epoch milliseconds.
 */
package com.almetix.html5.action.key;

import com.almetix.core.DbStepHttp;
import com.almetix.html5.BaseActionInter;
import com.almetix.html5.conf.SignatureConf;
import com.almetix.html5.utils.msg.Ret;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestKeyGetTimeStampAction extends BaseActionInter {

	@Override
	public void excute(HttpServletRequest request, HttpServletResponse response) {
		Ret ret = new Ret();
		String url = SignatureConf.getiSignatureServerUrl();
		DbStepHttp http = new DbStepHttp(url);
		http.set("OPTION", "CHECKSIGNBYALL");
		http.set("KEYSN", request.getParameter("keysn"));
		try {
			if (!http.send()) {
				ret.put("result", false);
				ret.put("timestamp", new Date().getTime());
			} else {
				ret.put("result", true);
				// Holds the server's string value, whereas both failure branches store a long.
				ret.put("timestamp", http.get("SERVERDATETIME"));
			}
		} catch (Exception e) {
			ret.put("result", false);
			ret.put("timestamp", new Date().getTime());
		}
		this.putResult(ret, request);
	}

}
