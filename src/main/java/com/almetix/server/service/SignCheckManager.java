/*
 * Runs the full check of one signature. The signature data is parsed into H5 data, and its stored
 * protected fields are compared with the new protected data to flag tampering. The seal image and
 * document id are copied out. If signature metadata is present, the verifier from
 * SignVerifyFactory decides the result. Everything is returned as a JSON string, and any exception
 * becomes result false with errcode -998.
 */
package com.almetix.server.service;

import com.alibaba.fastjson.JSONObject;
import com.almetix.html5.html2.SignatureSpi;
import com.almetix.server.utils.KgReusltName;
import com.almetix.server.utils.Result;
import com.almetix.server.utils.SignatureUtils;

import java.util.List;

public class SignCheckManager {

	/**
	 * Created eagerly when the class loads; the object holds no state between calls.
	 */
	private static SignCheckManager signCheckManager = new SignCheckManager();
	
	public static SignCheckManager getInstance(){
		return signCheckManager;
	}
	
	public String signVerify(String signData, String protectedData){
		// A null thirdVerify goes to SignVerifyFactory, which does not use it.
		return signVerify(signData, protectedData, null);
	}
	
	public String signVerify(String signData, String protectedData, String thirdVerify){
		SignCheckUtils utils = new SignCheckUtils();
		JSONObject json = new JSONObject();
		try{
			JSONObject h5Data = SignatureSpi.create(signData).getH5Data();
			Result result = utils.checkSignProtectedData(h5Data,protectedData);
			
			// The tamper check always runs first and is recorded whether or not a certificate
			// check follows.
			json.put("isModified", result.isError());
			if(result.isError()){
				// These are the per-field change messages; they are HTML-escaped before they go
				// into the response.
				List<String> errormsg = result.get(KgReusltName.RESULT_VALID_DATA_ERRORMSG);
				json.put("modifiedData", SignatureUtils.htmlEscape(errormsg));//数据被篡改前后内容
			}
			
			JSONObject seal =  h5Data.getJSONObject("seal");
			json.put("signatureImgData", utils.getSeal(seal));//签章图片的base64字符串
			json.put("documentId",h5Data.getString("documentid"));//表单唯一标识
			
			//数字证书验证
			ISignVerify signVerify = SignVerifyFactory.getIH5SignVerify(thirdVerify);
			//签名数据是否为空，不为空，进入数字签名验证
			String signMeta = h5Data.getString("signMeta");
			if(signMeta == null || "".equals(signMeta)){
				// With no signature metadata, the result rests only on the tamper check: unchanged
				// fields give true.
				json.put("result", !json.getBooleanValue("isModified"));
			}else{
				SignVerifyData signVerifyData = new SignVerifyData(h5Data.getString("signMeta"), protectedData);
				signVerifyData.setCertType(h5Data.getString("certType"));
				JSONObject verifyResult = signVerify.verifySignatureData(signVerifyData);
				// When metadata is present, result comes only from the certificate check;
				// isModified is still reported but does not change result.
				json.put("result", verifyResult.getBoolean("result"));//证书校验结果
				
				json.put("errcode", verifyResult.getString("errcode"));
				json.put("errmsg",  verifyResult.getString("errmsg"));
			}
		}catch (Exception e) {
			// Catches failures from parsing, comparison, seal decoding or verification alike, so
			// the caller always gets JSON back.
			json.put("result", false);
			json.put("errcode", "-998");
			json.put("errmsg", "签章数据解析失败！"+e.toString());
		}
		
		return json.toString();
	}
	
	
}
