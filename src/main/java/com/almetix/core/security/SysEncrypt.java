/*
 * Decrypts a password with AES only when the signature configuration turns password encryption on;
 * otherwise the input comes back unchanged.
 */
package com.almetix.core.security;

import com.almetix.html5.conf.SignatureConf;

public class SysEncrypt {
	
	public static String passwordDecrypt(String encryptStr,String decryptKey) throws Exception{
		if (SignatureConf.isPasswordEncrypt()) {
			return AESUtil.aesDecrypt(encryptStr,decryptKey);
		}
		return encryptStr;
	}
	
	public static String passwordDecrypt(String encryptStr) throws Exception{
		if (SignatureConf.isPasswordEncrypt()) {
			return AESUtil.aesDecrypt(encryptStr); 
		}
		return encryptStr;
	}
}
