/*
 * Keeps one lazily built process-wide holder whose public JSON dictionary stores user tokens;
 * synchronized creation stops two threads from building separate instances.
 */
package com.almetix.html5.action.manager;

import com.alibaba.fastjson.JSONObject;

public class CacheManager {
	public JSONObject usrTokenDictionary;

	private static CacheManager instance = null;

	public static synchronized CacheManager getInstance() {

		if (instance == null) {
			instance = new CacheManager();
			instance.usrTokenDictionary = new JSONObject();
		}
		return instance;

	}


}
