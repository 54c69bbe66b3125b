/*
 * Pulls the picture bytes out of a DER-encoded seal structure and returns them as standard Base64
 * under the key imageData.
 */
package com.almetix.gm;

import com.alibaba.fastjson.JSONObject;
import com.almetix.core.Base64Helper;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * 国密电子印章数据解析
 */
public class SealUtil {

	/**
	 * 印章图片：印章信息第4项（picture）中的data
	 */
	public static JSONObject getPartOfSeal(byte[] sealData) throws IOException {
		ASN1Sequence seal = (ASN1Sequence) ASN1Primitive.fromByteArray(sealData);
		// Walks the structure by position: the seal's first element is the seal info, whose
		// element 3 is the picture, whose element 1 is the octet string with the image. Any other
		// layout makes a cast or index step throw.
		ASN1Sequence sealInfo = (ASN1Sequence) seal.getObjectAt(0);
		ASN1Sequence picture = (ASN1Sequence) sealInfo.getObjectAt(3);
		byte[] image = ((ASN1OctetString) picture.getObjectAt(1)).getOctets();
		JSONObject object = new JSONObject();
		object.put("imageData", Base64Helper.of().encode(image));
		return object;
	}
}
