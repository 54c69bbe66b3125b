/*
 * Loads the stored HTML5 signatures for a document and cache path through SignatureConf's database
 * interface and reports them. When any are found, the reply gets result true and a "sign" entry
 * holding a JSON array string of {signatureId, signature} objects. An empty or null list gives
 * result false.
 */
package com.almetix.html5.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.almetix.beans.HtmlSignature;
import com.almetix.html5.BaseActionInter;
import com.almetix.html5.conf.SignatureConf;
import com.almetix.html5.utils.msg.Ret;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestSignatureGetHtmlAction extends BaseActionInter {

	@Override
	public void excute(HttpServletRequest request, HttpServletResponse response) {
		String documentId = request.getParameter("documentId");
		String cachepath = request.getParameter("cachepath");
		List<HtmlSignature> list = null;
		try {
			list = SignatureConf.getHtml5DbInter().get(documentId, cachepath);
		} catch (Exception e) {
			// A database failure becomes an unchecked exception that KGHtml5Wrapper.excute does
			// not catch, so no JSON reply is written.
			throw new RuntimeException(e);
		}
		if(list != null && list.size() > 0){
			Ret ret = new Ret();
			ret.put("result", true);
			JSONArray ja = new JSONArray();
			for(HtmlSignature sign: list){
				JSONObject json = new JSONObject();
				json.put("signatureId", sign.getSignatureId());
				json.put("signature", sign.getSignature());
				ja.add(json);
			}
			// The array is stored as a string, so it is serialised twice and the client must parse
			// the "sign" value again.
			ret.put("sign", ja.toString());
			putResult(ret, request);
		}else
			putResult("result", false, request);
	}
}
