/*
 * Verifies a signature record by recomputing the hash of the current protected form data and
 * reading the signed value and certificate from the signature JSON. All three go to a signing
 * manager chosen by certificate type. The JSON response carries a boolean result, plus errmsg when
 * the manager throws.
 */
package com.almetix.server.service;

import com.alibaba.fastjson.JSONObject;
import com.almetix.html5.action.manager.SignClientManager;
import com.almetix.html5.action.manager.SignManager;
import com.almetix.html5.utils.msg.Ret;
import com.almetix.server.utils.SignatureUtils;

public class KGSignVerify implements ISignVerify{

	private static KGSignVerify instance = null;
	
	/**
	 * Creates the instance on first call; the class keeps no per-instance state, so every instance
	 * behaves the same.
	 */
	public static KGSignVerify getInstance(){
		if(instance == null){
			instance = new KGSignVerify();
		}
		return instance;
	}
	
	@Override
	public JSONObject verifySignatureData(SignVerifyData signVerifyData) {
		JSONObject response = new JSONObject();
		// Starts as false, so only a manager result can set it to anything else.
		response.put("result",false);
		String signature = signVerifyData.getSignature();
		// The signature is JSON holding signeddata and certinfo.crtdata; parse errors here are not
		// caught in this method and reach the caller.
		JSONObject json = JSONObject.parseObject(signature);
		// The hash is built from the data as it is now, so the check is made against the current
		// field values, not the ones stored at signing.
		String signdata = SignatureUtils.getHash(signVerifyData.getProtectedData());
		String signeddata = json.getString("signeddata");
		String crtdata = json.getJSONObject("certinfo").getString("crtdata");
		String certType = signVerifyData.getCertType();
		
		SignManager signManager = null;
		// Only the exact string "server" selects the server manager; null or any other value uses
		// the client manager.
		if("server".equals(certType)){
			signManager = SignManager.getInstance();
		}else{
			signManager = SignClientManager.getClientInstance();
		}
		try {
			Ret ret = signManager.verify(signdata, signeddata, crtdata);
			response.put("result",ret.get("result"));
		} catch (Exception e) {
			response.put("result",false);
			response.put("errmsg","验证失败！");
		}
		
		return response;
	}
}
