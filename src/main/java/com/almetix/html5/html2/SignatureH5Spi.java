/*
 * Signature source holding Base64 of UTF-8 JSON; getH5Data decodes the text and parses it as the
 * result.
 */
package com.almetix.html5.html2;

import com.alibaba.fastjson.JSONObject;
import com.almetix.core.Base64Helper;

public class SignatureH5Spi extends SignatureSpi {

	public SignatureH5Spi(String data) {
		super(data);
	}

	@Override
	public JSONObject getH5Data() {
		return JSONObject.parseObject(Base64Helper.of().decode(getData(), "UTF-8"));
	}

}
