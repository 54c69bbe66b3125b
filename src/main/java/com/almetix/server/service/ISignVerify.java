/*
 * Defines the check of a digital signature against protected form data, with the outcome returned
 * as JSON.
 */
package com.almetix.server.service;

import com.alibaba.fastjson.JSONObject;

public interface ISignVerify {

	/**
	 * 普通数字签名签名数据校验
	 */
	public JSONObject verifySignatureData(SignVerifyData signVerifyData);
}
