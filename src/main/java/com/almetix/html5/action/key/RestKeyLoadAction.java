/*
 * Loads seals for a key by handing seven request parameters unchanged to the shared KeyManager and
 * returning its Ret; a null or empty password skips the password check, and absent parameters
 * arrive as null.
 */
package com.almetix.html5.action.key;

import com.almetix.html5.BaseActionInter;
import com.almetix.html5.action.manager.KeyManager;
import com.almetix.html5.utils.msg.Ret;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 加载印章
 */
public class RestKeyLoadAction extends BaseActionInter {
	KeyManager keyManager = KeyManager.getInstance();

	@Override
	public void excute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Ret ret = keyManager.loadSeal(
			request.getParameter("usercode"),
			request.getParameter("keysn"),
			request.getParameter("signname"),
			request.getParameter("authcode"),
			request.getParameter("password"),
			request.getParameter("sealTag"),
			request.getParameter("certContext")
		);
		this.putResult(ret, request);
	}

}
