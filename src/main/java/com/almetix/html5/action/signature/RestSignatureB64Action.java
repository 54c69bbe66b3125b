/*
 * Builds a response from every request parameter whose name starts with `b64`. Each value is
 * turned into H5 data through `SignatureSpi`, and the results are stored in one `Ret` under the
 * same parameter name.
 */
package com.almetix.html5.action.signature;

import com.alibaba.fastjson.JSONObject;
import com.almetix.html5.BaseActionInter;
import com.almetix.html5.html2.SignatureSpi;
import com.almetix.html5.utils.msg.Ret;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestSignatureB64Action extends BaseActionInter {

	@Override
	public void excute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Map<String, String[]> map = request.getParameterMap();
		Set<String> sets = map.keySet();
		Ret ret = new Ret();
		for (String key : sets) {
			int x = key.indexOf("b64");
			// `indexOf == 0` means the name begins with `b64`, so `xb64` is skipped while
			// `b64seal` is kept.
			if (x == 0) {
				String[] vals = map.get(key);
				if (vals == null || vals.length <= 0)
					continue;
				// A single value is stored as one object and several as a list, so a client must
				// handle both shapes for the same key.
				if (vals.length == 1) {
					ret.put(key, SignatureSpi.create(vals[0]).getH5Data());
				} else {
					List<JSONObject> strs = new ArrayList<JSONObject>();
					for (String string : vals) {
						strs.add(SignatureSpi.create(string).getH5Data());
					}
					ret.put(key, strs);
				}
			}
		}
		putResult(ret, request);
	}

}
