/*
 * Action that parses the loginfo parameter as a JSON object and passes it, together with the
 * client's remote address, to KeyManager.saveLog, then puts the result into the request.
 */
package com.almetix.html5.action.signature;

import com.alibaba.fastjson.JSONObject;
import com.almetix.html5.BaseActionInter;
import com.almetix.html5.action.manager.KeyManager;
import com.almetix.html5.exception.MessageException;
import com.almetix.html5.html2.SignatureMck;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 手写签名存log
 */
public class RestSignatureSavelogAction extends BaseActionInter {
	KeyManager keyManager = KeyManager.getInstance();

	@Override
	public void excute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String loginfo = request.getParameter("loginfo");
		// A missing or empty loginfo fails with LOGINFO_NULL before any parsing.
		if (loginfo == null || "".equals(loginfo)) {
			throw new MessageException(SignatureMck.LOGINFO_NULL);
		}
		// Text that is not a JSON object makes fastjson throw here.
		this.putResult(keyManager.saveLog(JSONObject.parseObject(loginfo), request.getRemoteAddr()), request);
	}
}
