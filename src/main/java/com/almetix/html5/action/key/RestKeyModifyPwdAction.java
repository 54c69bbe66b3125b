/*
 * Changes a key's password by forwarding keysn, usercode, oldPwd and newPwd to the shared
 * KeyManager; its Ret carries result false plus errcode and errmsg when the server call fails.
 */
package com.almetix.html5.action.key;

import com.almetix.html5.BaseActionInter;
import com.almetix.html5.action.manager.KeyManager;
import com.almetix.html5.utils.msg.Ret;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestKeyModifyPwdAction extends BaseActionInter {
	KeyManager keyManager = KeyManager.getInstance();

	@Override
	public void excute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Ret ret = keyManager.modifyPwd(request.getParameter("keysn"), request.getParameter("usercode"),
				request.getParameter("oldPwd"), request.getParameter("newPwd"));
		this.putResult(ret, request);
	}
}
