/*
 * Parses protected form data, a JSON array of KgProtectedData entries, into maps keyed by field
 * name. It also rebuilds the data as an ordered field-to-value JSON object and hashes that as
 * SHA-1 hex over its UTF-8 Base64 text. A helper HTML-escapes message lists for display.
 */
package com.almetix.server.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.almetix.core.Base64Helper;
import com.almetix.server.service.KGDefaultMessageDigest;
import com.almetix.server.service.KGMessageDigest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.bouncycastle.util.encoders.Hex;
import org.springframework.web.util.HtmlUtils;

public class SignatureUtils {
	
	/**
	 * 获取表单校验字段
	 */
	public static Map<String, KgProtectedData> getProtectedDataList(String protectedData){
		// Null or empty input gives an empty map, so a missing stored value yields no fields to
		// compare.
		if(StringUtils.isEmpty(protectedData)){
			List<KgProtectedData> datas = new ArrayList<KgProtectedData>();
			return toMap(datas);
		}
		return toMap(JSON.parseArray(protectedData, KgProtectedData.class));
	}
	
	/**
	 * 将集合转成map集合
	 */
	public static Map<String, KgProtectedData> toMap(List<KgProtectedData> list){
		Map<String, KgProtectedData> map = new HashMap<String, KgProtectedData>();
		for (int i = 0,size = list.size(); i < size; i++) {
			KgProtectedData data = list.get(i);
			// With duplicate field names, the later entry overwrites the earlier one.
			map.put(data.getField(), data);
		}
		return map;
	}

	/**
	 * 根据签章字段  获取json（防篡改）
	 */
	public static String getVerifyProtectedData(String protectedData){
		// Backed by LinkedHashMap so keys follow the array order, which keeps the JSON text, and
		// so the hash, the same across runs.
		JSONObject object = new JSONObject(new LinkedHashMap<String, Object>());
		List<KgProtectedData> datas = new ArrayList<KgProtectedData>();

		if(!StringUtils.isEmpty(protectedData)){
			datas = JSON.parseArray(protectedData, KgProtectedData.class);
		}
		
		//签名时的表单校验字段
		Map<String,KgProtectedData> new_protectedDatas = getProtectedDataList(protectedData);
			
		//封装 防篡改的json数据
		for (int i = 0; i < datas.size(); i++) {
			// Each array entry looks up its field in the map. A duplicated field keeps its first
			// position but gets the last value: [a:1,b:2,a:3] becomes {"a":"3","b":"2"}.
			for(String dataKey : new_protectedDatas.keySet()){
				if(dataKey.equals(datas.get(i).getField())){
					KgProtectedData _new = new_protectedDatas.get(dataKey);
					object.put(datas.get(i).getField(), _new.getValue());
				}
			}
		}
		return object.toJSONString();
	}
	
	public static String getHash(String protectedData){
		// The hash covers the rebuilt field-to-value JSON, not the raw array text, so extra entry
		// attributes do not affect it.
		String signdata = getVerifyProtectedData(protectedData);
		//防篡改摘要计算：
		//1, protected进行Base64编码
		String s = "";
		try {
			s = Base64Helper.of().encode(signdata.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		
		//2, 对编码后的结果计算摘要算法计算摘要后，对摘要进行HEX 编码
		KGMessageDigest messageDigest = new KGDefaultMessageDigest(); 
		// Base64 output is ASCII, so the default charset gives the same bytes here.
		messageDigest.update(s.getBytes());
		byte[] digest = messageDigest.digest();
		
		// SHA-1 gives 20 bytes, which become 40 lowercase hex characters.
		signdata = Hex.toHexString(digest);
		return signdata;
	}
	
	public static List<String> htmlEscape(List<?> list){
		List<String> escaped = new ArrayList<String>();
		// A null list gives an empty list instead of null.
		if(list != null){
			for (int i = 0; i < list.size(); i++) {
				Object o = list.get(i);
				if(o instanceof String){
					escaped.add(HtmlUtils.htmlEscape(o.toString()));
				}else{
					// Elements that are not strings are turned into JSON text before escaping.
					escaped.add(HtmlUtils.htmlEscape(JSON.toJSONString(o)));
				}
			}
			return escaped;
		}
		return escaped;
	}
}
