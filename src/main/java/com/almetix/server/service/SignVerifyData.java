/*
 * Serializable holder for a signature JSON string, the protected form data it covers, and the
 * certificate type; KGSignVerify reads all three.
 */
package com.almetix.server.service;

import com.almetix.core.Base64Helper;

import java.io.Serializable;

import org.bouncycastle.util.encoders.Hex;

public class SignVerifyData implements Serializable{
	private static final long serialVersionUID = 4907148364913975893L;
	private String signature;
	private String protectedData;
	private String certType;
	
	/**
	 * certType is not set here and stays null until setCertType, which makes KGSignVerify fall
	 * back to the client manager.
	 */
	public SignVerifyData(String signature, String protectedData) {
		super();
		this.signature = signature;
		this.protectedData = protectedData;
	}
	
	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	@Override
	public String toString() {
		// Shows only the signature, leaving out protected data and certificate type.
		return "SignVerifyData ["+signature+"]";
	}

	public String getProtectedData() {
		return protectedData;
	}

	public void setProtectedData(String protectedData) {
		this.protectedData = protectedData;
	}

	public String getCertType() {
		return certType;
	}

	public void setCertType(String certType) {
		this.certType = certType;
	}
	
	/**
	 * Hashes the raw string using the platform default charset, whereas SignatureUtils.getHash
	 * first rebuilds the field JSON and encodes it as UTF-8, so the two give different hashes for
	 * the same input.
	 */
	public String getHash(String signdata){
		//防篡改摘要计算：
		//1, 对数据进行Base64编码
		String encoded = Base64Helper.of().encode(signdata.getBytes());
		
		//2, 对编码后的结果计算摘要算法计算摘要后，对摘要进行HEX 编码
		KGMessageDigest messageDigest = new KGDefaultMessageDigest(); 
		// The Base64 text, not the raw data, is what gets hashed.
		messageDigest.update(encoded.getBytes());
		byte[] digest = messageDigest.digest();
		
		signdata = Hex.toHexString(digest);
		return signdata;
	}
}
