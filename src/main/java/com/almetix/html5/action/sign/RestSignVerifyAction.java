/*
 * Verifies a signature for a request and passes the result to `putResult`. The data to check can
 * first be rebuilt through `SignatureUtils` when the `html2sign` flag is set. `certType` then
 * chooses between the server `SignManager` and the client manager, and both are called through the
 * same five-argument `verify`.
 */
package com.almetix.html5.action.sign;

import com.almetix.core.SignatureUtils;
import com.almetix.html5.BaseActionInter;
import com.almetix.html5.action.manager.SignClientManager;
import com.almetix.html5.action.manager.SignManager;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestSignVerifyAction extends BaseActionInter {

	@Override
	public void excute(HttpServletRequest request, HttpServletResponse response) throws IOException, Exception {
		String signdata = null;
		String signeddata = null;
		String crtdata = null;
		String certType = null;
		signdata = request.getParameter("signdata");
		signeddata = request.getParameter("signeddata");
		crtdata = request.getParameter("crtdata");
		certType = request.getParameter("certType");
		String keysn = request.getParameter("keysn");
		// `Boolean.valueOf` gives false for a missing or non-`true` parameter, so the data is used
		// as sent unless the flag is `true`.
		boolean html2sign = Boolean.valueOf(request.getParameter("html2sign"));
		if (html2sign) {
			signdata = SignatureUtils.calHTML2SignData(request.getParameter("signsn"), signdata,
					Boolean.valueOf(request.getParameter("isUTF8")) ? "UTF-8" : "GBK");
		}

		String sealTag = request.getParameter("sealTag");
		SignManager signManager = null;
		// Only the exact value `server` uses the server manager; null or any other value goes to
		// the client manager.
		if ("server".equals(certType)) {
			signManager = SignManager.getInstance();
		} else {
			signManager = SignClientManager.getClientInstance();
		}
		putResult(signManager.verify(signdata, signeddata, crtdata, sealTag, keysn), request);
	}

}
