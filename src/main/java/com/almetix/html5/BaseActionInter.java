/*
 * Base for actions that build their JSON reply in one shared Ret kept under the request attribute
 * "result", which KGHtml5Wrapper.excute reads and serialises after the action returns. Every
 * helper expects a RestConstants under the "rest" attribute to be set first. The success helpers
 * create the Ret lazily, and the error helpers mark it as failed.
 */
package com.almetix.html5;

import com.almetix.html5.exception.Mck;
import com.almetix.html5.exception.MessageHelper;
import com.almetix.html5.utils.msg.RestConstants;
import com.almetix.html5.utils.msg.Ret;

import javax.servlet.http.HttpServletRequest;

public abstract class BaseActionInter implements ActionInter{

	/**
	 * The Ret is created once per request and seeded with the success flag, so later putResult
	 * calls add to that same object.
	 */
	public Ret getResult(HttpServletRequest request) {
		RestConstants rest = (RestConstants) request.getAttribute("rest");
		Ret ret = (Ret) request.getAttribute("result");
		if (ret == null) {
			ret = new Ret();
			ret.put(rest.getResult(), rest.getResult(true));
			request.setAttribute("result", ret);
		}
		return ret;
	}
	
	public Ret putResult(Ret obj, HttpServletRequest request) {
		Ret ret = getResult(request);
		ret.put(obj);
		return ret;
	}

	public Ret putResult(String key, Object val, HttpServletRequest request) {
		Ret ret = getResult(request);
		ret.put(key, val);
		return ret;
	}

	/**
	 * Unlike getResult, a new Ret here gets no success entry first. The flag is then set to
	 * rest.getResult(false), which overrides any earlier true, and the message is taken in zh_CN.
	 */
	public Ret putErrResult(Mck mck, HttpServletRequest request) {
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

	public Ret putErrResult(String key, HttpServletRequest request) {
		return putErrResult(MessageHelper.getMck(key), request);
	}
}
