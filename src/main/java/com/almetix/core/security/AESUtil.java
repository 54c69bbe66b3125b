/*
 * Decrypts AES/ECB/PKCS5Padding ciphertext given as standard Base64 and returns UTF-8 text, with
 * the key either passed in or read from configuration.
 */
package com.almetix.core.security;

import com.almetix.core.Base64Helper;
import com.almetix.html5.conf.SignatureConf;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding 解密Base64密文，密钥为UTF-8字节（16、24或32字节）
 */
public class AESUtil {

	public static String aesDecrypt(String encryptStr, String decryptKey) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key's UTF-8 bytes are used directly, so their length must be a valid AES key size or
		// init throws.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(decryptKey.getBytes("UTF-8"), "AES"));
		return new String(cipher.doFinal(Base64Helper.of().decode(encryptStr)), "UTF-8");
	}

	/**
	 * 密钥取自配置 passwordEncryptKey
	 */
	public static String aesDecrypt(String encryptStr) throws Exception {
		return aesDecrypt(encryptStr, SignatureConf.get("passwordEncryptKey"));
	}
}
