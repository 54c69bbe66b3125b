/*
 * Message definition holding a code, a key and message texts keyed by locale string. The
 * three-argument constructor and create store the text under zh_CN, and put chains further
 * locales.
 */
package com.almetix.html5.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息：编号、键和各语言的文字
 */
public class Mck {
	private String code;
	private String key;
	private Map<String, String> msgs = new HashMap<String, String>();

	public Mck(String code, String key) {
		this.code = code;
		this.key = key;
	}

	public Mck(String code, String key, String msg) {
		this(code, key);
		put("zh_CN", msg);
	}

	public static Mck create(String code, String key, String msg) {
		return new Mck(code, key, msg);
	}

	public Mck put(String locale, String msg) {
		msgs.put(locale, msg);
		return this;
	}

	public String getCode() {
		return code;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Returns null for a locale with no text; there is no fallback to zh_CN.
	 */
	public String getMsg(String locale) {
		return msgs.get(locale);
	}
}
