/*
 * Decodes seal image data and html2 signature text, using the seal serial number signsn as the
 * Base64 table when it is usable.
 */
package com.almetix.core;

import com.almetix.html5.exception.MessageException;
import com.almetix.html5.html2.SignatureMck;

/**
 * 印章图片与签名原文的解码
 */
public class SignatureUtils {

	/**
	 * 含有signsn的印章数据从signsn后65个字符起按signsn码表解码，否则为标准Base64
	 */
	public static byte[] getSealData(String signsn, String imagedata, String imageExt) {
		if (signsn != null && signsn.length() > 0) {
			int inx = imagedata.indexOf(signsn);
			if (inx != -1) {
				// Skips 65 characters from where signsn starts, e.g. imagedata = signsn + body
				// decodes only body. Base64Helper.of falls back to the standard table if signsn is
				// not 65 distinct characters.
				return Base64Helper.of(signsn).decode(imagedata.substring(inx + 65));
			}
		}
		return Base64Helper.of().decode(imagedata);
	}

	public static String getSealData(String signsn, String sealImg) {
		// Normalises seal data to standard Base64 by decoding it and then re-encoding it.
		return Base64Helper.of().encode(getSealData(signsn, sealImg, null));
	}

	/**
	 * html签名原文按signsn码表解码
	 */
	public static String calHTML2SignData(String signsn, String signdata, String charset) {
		try {
			// Any failure, including a bad charset or malformed input, is rethrown as
			// MessageException with SIGNDATA_CALERR.
			return Base64Helper.of(signsn).decode(signdata, charset);
		} catch (Exception e) {
			throw new MessageException(SignatureMck.SIGNDATA_CALERR, e);
		}
	}
}
