/*
 * Checks a key password through the shared KeyManager, or reports success without any server call
 * when the request flags that no password check applies.
 */
package com.almetix.html5.action.key;

import com.almetix.html5.BaseActionInter;
import com.almetix.html5.action.manager.KeyManager;
import com.almetix.html5.utils.msg.Ret;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestKeyVerifyAction extends BaseActionInter {
	KeyManager keyManager = KeyManager.getInstance();
	

	@Override
	public void excute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Unboxing throws NullPointerException if isVerifyPwd was never set on the request, so an
		// earlier step must set it.
		boolean isVerifyPwd = (Boolean)request.getAttribute("isVerifyPwd");
		Ret ret = new Ret();
		if (isVerifyPwd){
			ret = keyManager.verify(request.getParameter("keysn"), request.getParameter("usercode"), request.getParameter("password"));
		}else {
			//如果不设置密码，验证一律通过
			ret.put("result", true);
		}
		
		 this.putResult(ret, request); 
	}
}
