/*
 * Stores seal images in the shared `usrTokenDictionary` of `CacheManager`, keyed by `sid`, so that
 * a later request can fetch them by that id. The `signsn`, `sealImg` and `sid` parameters are read
 * as parallel arrays.
 */
package com.almetix.html5.action.signature;

import com.alibaba.fastjson.JSONObject;
import com.almetix.core.SignatureUtils;
import com.almetix.html5.BaseActionInter;
import com.almetix.html5.action.manager.CacheManager;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestSignatureImageAction extends BaseActionInter {

	@Override
	public void excute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Map<String, String[]> param = request.getParameterMap();
		String[] signsns = param.get("signsn");
		String[] sealImgs = param.get("sealImg");
		String[] sids = param.get("sid");
		JSONObject object = CacheManager.getInstance().usrTokenDictionary;
		// The loop runs over `sealImgs`, so `signsns` and `sids` need at least as many entries. A
		// missing `sealImg` parameter makes this throw.
		for (int j = 0; j < sealImgs.length; j++) {
			String signsn = signsns[j];
			String sid = sids[j];
			String sealImg = SignatureUtils.getSealData(signsn, sealImgs[j]);

			String oldsealimg = object.getString(sid);

			// The entry is written when it is absent or different. In both cases the map ends up
			// holding the newest image for that `sid`.
			if (oldsealimg == null) {
				CacheManager.getInstance().usrTokenDictionary.put(sid, sealImg);
			} else {
				if (!oldsealimg.equals(sealImg)) {
					CacheManager.getInstance().usrTokenDictionary.put(sid, sealImg);
				}
			}
		}
		putResult("result", true, request);
	}

}
