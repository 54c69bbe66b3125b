/*
 * Handles a sign request. When the request attribute asks for it, the key password is checked
 * through `KeyManager` first. Signing goes ahead only if that check passes, and the `Ret` from
 * whichever step ran is passed to `putResult`.
 */
package com.almetix.html5.action.sign;

import com.almetix.html5.BaseActionInter;
import com.almetix.html5.action.manager.KeyManager;
import com.almetix.html5.action.manager.SignManager;
import com.almetix.html5.utils.msg.Ret;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestSignAction extends BaseActionInter {
	KeyManager keyManager = KeyManager.getInstance();
	@Override
	public void excute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		SignManager signManager = SignManager.getInstance();
		String signsn = request.getParameter("signsn");
		String pwd = request.getParameter("password");
		// This must be set as a `Boolean` attribute before this action runs. If it is missing,
		// unboxing the null throws a `NullPointerException`.
		boolean isVerifyPwd = (Boolean) request.getAttribute("isVerifyPwd");
		boolean result = true;
		Ret ret = new Ret();
		if (isVerifyPwd) {
			 ret = keyManager.verify(request.getParameter("keysn"), request.getParameter("usercode"), request.getParameter("password"));
			 // If the password check fails, its `Ret` is returned unchanged and `sign` is never
			 // called.
			 result = (Boolean) ret.get("result");
		}
		if(result){
			putResult(signManager.sign(request.getParameter("keysn"), signsn, request.getParameter("signdata"), request.getParameter("sealTag")), request);
		}else {
			putResult(ret, request);
		}
		
	}

}
