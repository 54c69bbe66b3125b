/*
 * Turns a seal's image data into an ImageWrapper. Data tagged "GM" is Base64-decoded, passed to
 * verifySeal, and its "imageData" field is taken. Any other tag, including null, goes through the
 * ImageWrapper constructor.
 */
package com.almetix.html5.utils.image;

import com.alibaba.fastjson.JSONObject;
import com.almetix.core.Base64Helper;
import com.almetix.gm.SealUtil;
import com.almetix.gm.VerifyBeforeSign;
import com.almetix.html5.exception.MessageException;
import com.almetix.html5.html2.SignatureMck;

import java.io.IOException;

/**
 * 对各种imageData数据进行处理
 */
public class ImageWrapperUtil {
	public static ImageWrapper getImageWrapper(String signsn, String imageData,String imageExt,String sealTag){
		
		if(sealTag!=null&&sealTag.equals("GM")){//国密印章数据解析处理
			byte[] gmData;
			try {
				gmData = Base64Helper.of().decode(imageData);
				VerifyBeforeSign verifyBeforeSign = new VerifyBeforeSign();
				verifyBeforeSign.verifySeal(gmData);//验签
				JSONObject object = SealUtil.getPartOfSeal(gmData);
				ImageWrapper imageWrapper = new ImageWrapper();
				imageWrapper.setFormart(imageExt);
				// The extracted image is stored as is with the caller's extension, without
				// ImageUtils.alpha.
				imageWrapper.setImageData(object.getString("imageData"));
				return imageWrapper;
			} catch (IOException e) {
				throw new MessageException(SignatureMck.GM_DATA_ERROR).addInfos(
						imageData);
			}
		}else{
			try {
				ImageWrapper imageWrapper = new ImageWrapper(signsn, imageData,imageExt);
				return imageWrapper;
			} catch (Exception e) {
				throw new MessageException(SignatureMck.KEY_IMAGEERR, e);
			}
		}
		
	}
}
