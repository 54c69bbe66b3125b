/*
 * Typed key for Result parameters: the type argument fixes the value type, so Result.put and
 * Result.get are checked at compile time.
 */
package com.almetix.server.utils;

import java.util.List;

/**
 * 结果参数的键，泛型为对应值的类型
 *
 * @param <E> 值的类型
 */
public class KgReusltName<E> extends KgObject {

	private static final long serialVersionUID = 2020600806698363927L;

	public KgReusltName(String key) {
		this.key = key;
	}

	// 键的名称
	private String key;

	/**
	 * Key for the list of field-change messages that SignCheckUtils stores.
	 */
	public static final KgReusltName<List<String>> RESULT_VALID_DATA_ERRORMSG = new KgReusltName<List<String>>(
			"VALIDDATAERRORMSG");

	@Override
	public String toString() {
		return key;
	}

}
