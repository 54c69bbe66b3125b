/*
 * Outcome of a check: an error flag plus typed parameters keyed by KgReusltName constants, kept in
 * insertion order.
 */
package com.almetix.server.utils;

import java.util.LinkedHashMap;

/**
 * 请求返回结果封装 
 *
 */
public class Result extends KgObject {

	private static final long serialVersionUID = 642541289728079942L;

	private boolean error = false;
	private String errMsg = null;
	private String errCode = null;

	/**
	 * KgReusltName does not override equals or hashCode, so lookups match by identity and must use
	 * the same constant object used to store the value.
	 */
	private LinkedHashMap<KgReusltName<?>, Object> praram = new LinkedHashMap<KgReusltName<?>, Object>();

	public Result(boolean error) {
		super();
		this.error = error;
	}

	public String getErrCode() {
		return errCode;
	}

	public LinkedHashMap<KgReusltName<?>, Object> getPraram() {
		return praram;
	}

	/**
	 * The key's type argument forces obj to match the value type the key declares.
	 */
	public <T> void put(KgReusltName<T> reusltName, T obj) {
		praram.put(reusltName, obj);
	}

	/**
	 * Returns null when the key was never stored; the unchecked cast relies on put having enforced
	 * the type.
	 */
	public <T> T get(KgReusltName<T> reusltName) {
		@SuppressWarnings({ "unchecked" })
		T t = (T) praram.get(reusltName);
		return t;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	@Override
	public String toString() {
		return "Result [error=" + error + ", errMsg=" + errMsg + ", errCode="
				+ errCode + ", praram=" + praram + "]";
	}

}
