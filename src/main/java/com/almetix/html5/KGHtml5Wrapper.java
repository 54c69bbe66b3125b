/*
 * Dispatches HTML5 signature requests to an ActionInter chosen by the action parameter, from a
 * static table built once at class initialisation and shared by all instances. excute wraps the
 * request, puts a RestConstants under "rest", runs the action, then writes the Ret the action left
 * under "result" as JSON. When a valid callback name is given, it writes that Ret as a
 * hookback(...) call instead. Known exceptions become an error Ret through putErrResult.
 * excuteStream and the rest_signature_image_ action skip this wrapping and leave the response to
 * the action.
 */
package com.almetix.html5;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.almetix.html5.action.RestSignatureGetHtmlAction;
import com.almetix.html5.action.RestSignatureRemoveAction;
import com.almetix.html5.action.RestSignatureSaveAction;
import com.almetix.html5.action.key.RestKeyGetTimeStampAction;
import com.almetix.html5.action.key.RestKeyLoadAction;
import com.almetix.html5.action.key.RestKeyModifyPwdAction;
import com.almetix.html5.action.key.RestKeySealIsExpiredAction;
import com.almetix.html5.action.key.RestKeyVerifyAction;
import com.almetix.html5.action.sign.RestSignAction;
import com.almetix.html5.action.sign.RestSignVerifyAction;
import com.almetix.html5.action.signature.RestSignatureB64Action;
import com.almetix.html5.action.signature.RestSignatureGetPwdSaveTimeAction;
import com.almetix.html5.action.signature.RestSignatureImageAction;
import com.almetix.html5.action.signature.RestSignatureImage_Action;
import com.almetix.html5.action.signature.RestSignatureSavelogAction;
import com.almetix.html5.action.sms.RestSMSApplySMSCodeAction;
import com.almetix.html5.action.sms.RestSMSCheckSMSCodeAction;
import com.almetix.html5.action.sms.RestSMSTelphoneAction;
import com.almetix.html5.exception.BaseException;
import com.almetix.html5.exception.Mck;
import com.almetix.html5.exception.MessageException;
import com.almetix.html5.exception.MessageHelper;
import com.almetix.html5.utils.msg.RestConstants;
import com.almetix.html5.utils.msg.Ret;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KGHtml5Wrapper {

	/**
	 * Keys are the values clients send as action. Each handler is a single instance used by every
	 * request, so actions must keep no per-request state in fields.
	 */
	private static Map<String, ActionInter> MAP = new HashMap<String, ActionInter>();
	
	static {

		MAP.put("rest_sign", new RestSignAction());//签名
		MAP.put("rest_sign_verify", new RestSignVerifyAction());//验证签名

		MAP.put("rest_key_load", new RestKeyLoadAction());//读取印章登陆
		MAP.put("rest_key_modify", new RestKeyModifyPwdAction());//更改印章密码
		MAP.put("rest_key_verify", new RestKeyVerifyAction());//验证印章密码
		MAP.put("rest_key_getTimeStamp", new RestKeyGetTimeStampAction());//获取时间戳
		MAP.put("rest_key_sealIsExpired", new RestKeySealIsExpiredAction());//验证印章是否到期
		
		MAP.put("rest_signature_b64", new RestSignatureB64Action());//手写签名登陆
		MAP.put("rest_sms_applySMSCode", new RestSMSApplySMSCodeAction());//短信接口 发送短信验证码
		MAP.put("rest_sms_checkSMSCode", new RestSMSCheckSMSCodeAction());//短信接口 验证短信验证码
		MAP.put("rest_sms_telphone", new RestSMSTelphoneAction());//短信接口 判断手机号是否存在
		MAP.put("rest_signature_getPwdSaveTime", new RestSignatureGetPwdSaveTimeAction());//手写签名 获取短信免输时间
		MAP.put("rest_signature_saveLog", new RestSignatureSavelogAction());//手写签名存log
		MAP.put("rest_signature_getHtmlSignature", new RestSignatureGetHtmlAction());//html5实现签名获取
		MAP.put("rest_signature_image", new RestSignatureImageAction());//html5实现签名获取图片
		MAP.put("rest_signature_image_", new RestSignatureImage_Action());//html5实现签名获取图片
		MAP.put("rest_signature_reomveHtmlSignature", new RestSignatureRemoveAction());//html5实现签名清除缓存
		MAP.put("rest_signature_saveHtmlSignature", new RestSignatureSaveAction());//html5实现签名保存
	}

	public void excute(HttpServletRequest request,
			HttpServletResponse response) throws Throwable {

		// This is set before the wrapper is built, because the wrapper reads parameters or the
		// body in its constructor and the encoding has to be fixed before that first read.
		request.setCharacterEncoding("UTF-8");
		HTML5RequestWrapper myRequest = new HTML5RequestWrapper(request);

		String action = myRequest.getParameter("action");
		if (action != null) {
			// This action gets a raw dispatch with none of the JSON setup below, so it writes its
			// own response and has no "rest" attribute to rely on.
			if (action.equals("rest_signature_image_")){
				MAP.get(action).excute(myRequest, response);
			} else {
				response.setCharacterEncoding("UTF-8");
				RestConstants rest = new RestConstants();
				request.setAttribute("rest", rest);
				response.setContentType("application/json");
				Ret result = null;
				// Passes this instance's isVerifyPwd setting to the action as a request attribute.
				// The setting is true unless setVerifyPwd changed it.
				myRequest.setAttribute("isVerifyPwd", isVerifyPwd);
				try {
					MAP.get(action).excute(myRequest, response);
					// The result is read back from the request because actions store their reply
					// there through BaseActionInter rather than returning it.
					result = (Ret) myRequest.getAttribute("result");
				} catch (MessageException e) {
					result = putErrResult(MessageHelper.getMck(e.getKey()), request);
				} catch (BaseException e) {
					// The generic data-error entry is written first, and its message is then
					// replaced with the exception's own text.
					result = putErrResult(MessageHelper.getMck("sys.dataerr"), request);
					result.put(rest.getMSG(), e.getMessage());
				}
				String retval = JSONObject.toJSONString(result.getData());
				String hookback = request.getParameter("hookback");
				// 回调名只允许标识符字符，防止注入到响应中
				if (hookback != null && !"".equals(hookback) && hookback.matches("[\\w.$]+")){
					StringBuffer sb = new StringBuffer();
					sb.append(request.getParameter("hookback"));
					sb.append("(");
					sb.append(JSON.toJSONString(result.getData()));
					sb.append(")");
					response.getWriter().print(sb.toString());
				} else 
					response.getWriter().print(retval);
			}
		}
	}
	
	/**
	 * Same logic as BaseActionInter.putErrResult, but static so the dispatcher can use it without
	 * an action. It needs the "rest" attribute set earlier in excute.
	 */
	public static Ret putErrResult(Mck mck, HttpServletRequest request) {
		RestConstants rest = (RestConstants) request.getAttribute("rest");
		Ret ret = (Ret) request.getAttribute("result");
		if (ret == null) {
			ret = new Ret();
			request.setAttribute("result", ret);
		}
		ret.put(rest.getResult(), rest.getResult(false));
		ret.put("errcode", mck.getCode());
		ret.put(rest.getMSG(), mck.getMsg("zh_CN"));
		return ret;
	}
	
	/**
	 * Raw dispatch that sets no encoding, content type or "rest" attribute and serialises no
	 * result, so the action writes the response itself.
	 */
	public void excuteStream(HttpServletRequest request,HttpServletResponse response) throws Exception {
		HTML5RequestWrapper myRequest = new HTML5RequestWrapper(request);
		String action = myRequest.getParameter("action");
		if (action != null) {
			MAP.get(action).excute(myRequest, response);
		}
	}

	private boolean isVerifyPwd = true;

	public boolean isVerifyPwd() {
		return isVerifyPwd;
	}

	public void setVerifyPwd(boolean isVerifyPwd) {
		this.isVerifyPwd = isVerifyPwd;
	}
}
