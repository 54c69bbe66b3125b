package com.almetix.html5;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action的入口接口
 */
public interface ActionInter {

	/**
	 * 用于业务办理
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void excute(HttpServletRequest request,HttpServletResponse response) throws Exception;
	
}
