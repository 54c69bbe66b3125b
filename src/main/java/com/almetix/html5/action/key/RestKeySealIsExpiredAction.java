/*
 * Action that forwards the keysn, year, month, date and index request parameters to
 * KeyManager.sealIsExpired and puts the returned Ret into the request through putResult.
 */
package com.almetix.html5.action.key;

import com.almetix.html5.BaseActionInter;
import com.almetix.html5.action.manager.KeyManager;
import com.almetix.html5.utils.msg.Ret;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 验证印章是否到期
 */
public class RestKeySealIsExpiredAction extends BaseActionInter {
	KeyManager keyManager = KeyManager.getInstance();

	@Override
	public void excute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Parameters are passed on as raw strings, null when absent, with no check at this level.
		Ret ret = keyManager.sealIsExpired(request.getParameter("keysn"), request.getParameter("year"),
				request.getParameter("month"), request.getParameter("date"), request.getParameter("index"));
		this.putResult(ret, request);
	}
}
