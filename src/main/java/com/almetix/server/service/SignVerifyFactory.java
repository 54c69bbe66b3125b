/*
 * Single place from which SignCheckManager obtains its signature verifier, shared across all
 * calls.
 */
package com.almetix.server.service;

public class SignVerifyFactory {

	public static ISignVerify getIH5SignVerify(String verifyConf){
		//目前始终返回默认的签名验证实现
		return KGSignVerify.getInstance();
	}
}
