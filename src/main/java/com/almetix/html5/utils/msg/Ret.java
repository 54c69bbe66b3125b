/*
 * Result map with chained put that keeps insertion order. Merging another Ret copies its entries,
 * and later values overwrite equal keys.
 */
package com.almetix.html5.utils.msg;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 返回结果，按放入顺序写成JSON
 */
public class Ret {

	private Map<Object, Object> data = new LinkedHashMap<Object, Object>();

	public Ret put(Object key, Object val) {
		data.put(key, val);
		return this;
	}

	public Ret put(Ret other) {
		if (other != null) {
			data.putAll(other.data);
		}
		return this;
	}

	public Object get(String key) {
		return data.get(key);
	}

	public boolean isTrue(String key) {
		// Only a Boolean TRUE counts; the string "true" or a missing key gives false.
		return Boolean.TRUE.equals(data.get(key));
	}

	public Map<Object, Object> getData() {
		return data;
	}
}
