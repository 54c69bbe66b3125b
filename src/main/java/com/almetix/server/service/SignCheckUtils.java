/*
 * Compares the field values recorded at signing with the current ones, and converts a seal's image
 * data to standard Base64.
 */
package com.almetix.server.service;

import com.alibaba.fastjson.JSONObject;
import com.almetix.core.Base64Helper;
import com.almetix.server.utils.KgProtectedData;
import com.almetix.server.utils.KgReusltName;
import com.almetix.server.utils.Result;
import com.almetix.server.utils.SignatureUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 普通数字签名验证类
 *
 */
public class SignCheckUtils {

	/**
	 * 校验签名时表单校验数据
	 * @param signData	签章数据
	 * @param newProtectedData	最新的表单校验数据
	 */
	public Result checkSignProtectedData(JSONObject signData ,String newProtectedData){
		// One message per changed or removed field; an empty list means nothing was altered.
		List<String> errorMsg = new ArrayList<String>();
		
		//取第一次签名时的表单校验数据 的map集合
		String pData = signData.getString("protectedData");
		// Both maps are keyed by field name, so fields are matched by name, not by position.
		Map<String, KgProtectedData> old_protectedDatas = SignatureUtils.getProtectedDataList(pData);
		
		//取最新的表单校验数据 的map集合
		Map<String, KgProtectedData> new_protectedDatas = SignatureUtils.getProtectedDataList(newProtectedData);
	
		//进行校验
		for (String dataKey :old_protectedDatas.keySet()) {
			// Only fields recorded at signing are checked; fields added later are ignored.
			// Example: old {a:1,b:2}, new {a:1,c:3} gives one message, for b as removed.
			KgProtectedData oldData = old_protectedDatas.get(dataKey);
			KgProtectedData newData = new_protectedDatas.get(dataKey);
			//校验数据被删除的情况
			if(newData == null){
				// A removed field is reported with an empty value after the arrow.
				errorMsg.add(oldData.getDesc()+"由:"+oldData.getValue()+"改变为:");
				continue;
			}
			
			//校验字段值
			String old_fieldVal = oldData.getValue();
			String new_fieldVal = newData.getValue();
			if(!old_fieldVal.equals(new_fieldVal)){
				errorMsg.add(oldData.getDesc()+"由:"+old_fieldVal+"改变为:"+new_fieldVal);
			}
		}
		//篡改标识，true表示数据被篡改
		boolean altered =  errorMsg.size()==0?false:true;
		// The constructor and setError receive the same flag, so the two calls agree.
		Result result = new Result(altered);
		result.put(KgReusltName.RESULT_VALID_DATA_ERRORMSG, errorMsg);
		result.setError(altered);
		return result;
	}
	
	/**
	 * 获取签章对象，将其中的图片数据转换为标准Base64编码
	 * @param seal	签章对象
	 */
	public JSONObject getSeal(JSONObject seal) {
		String imgdata = seal.getString("imgdata");
		String signsn = seal.getString("signsn");
		if (imgdata != null && signsn != null) {
			// The image string contains signsn as a marker; the encoded payload is taken from 65
			// characters past where the marker starts.
			int inx = imgdata.indexOf(signsn);
			if (inx != -1) {
				imgdata = imgdata.substring(inx + 65);
				// Decodes with the codec built from signsn, then re-encodes with the default
				// codec.
				byte[] decode = Base64Helper.of(signsn).decode(imgdata);
				imgdata = Base64Helper.of().encode(decode);
				seal.put("imgdata", imgdata);
			}
		}
		// signsn is removed even when the image was not converted; the seal is changed in place
		// and the same object returned.
		seal.remove("signsn");
		return seal;
	}
}
