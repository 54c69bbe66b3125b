/*
 * Groups shared string constants: WEB holds names for the session cookie, request attributes,
 * paging parameters and response fields, CACHE holds cache keys, and DEFAULTLOCALE names the
 * default locale.
 */
package com.almetix.html5.utils;

/**
 * 系统常量
 * 
 */ 
public class SystemConsts {

	public static final class WEB {
		/** session id */
		public static final String SESSIONID = "JDBSESSIONID";
		/** refer请求标识 */
		public static final String REFERER = "referer";
		/** 请求路径 */
		public static final String ACTIONURL = "actionUrl";
		/** 请求路径 */
		public static final String CONTROLLERURL = "controllerUrl";
		/** 方法路径 */
		public static final String CONTROLLERMETHOD = "controllerMethod";
		/** 访问上下文路径 */
		public static final String CONTEXTPATH = "contextPath";
		/** 是否是restful */
		public static final String RESTFUL = "restful";
		/** 用户model */
		public static final String USER = "user";

		/** 页面跳转页面尺寸 */
		public static final String PAGESIZE = "s";
		/** 页面跳转页面页码 */
		public static final String PAGENUMBER = "n";
		/** 返回结果 */
		public static final String RESULT = "result";
		/** ajax返回结果失败的消息码 */
		public static final String ERRCODE = "errcode";
		/** ajax返回的消息 */
		public static final String MSG = "msg";
	}

	public static final class CACHE {
		/** session cache key */
		public static final String SESSION = "session";
		/** 永久数据 cache key */
		public static final String ETERNALDATA = "eternalData";
	}


	/**
	 * Written with an underscore, the form Locale.toString produces, not a hyphenated language
	 * tag.
	 */
	public static final String DEFAULTLOCALE = "zh_CN";
}
