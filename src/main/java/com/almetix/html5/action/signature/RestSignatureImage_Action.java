/*
 * Sends a cached seal image back to the client as JPEG bytes. The image is looked up by `sid` in
 * the dictionary that `RestSignatureImageAction` fills.
 */
package com.almetix.html5.action.signature;

import com.almetix.core.Base64Helper;
import com.almetix.html5.BaseActionInter;
import com.almetix.html5.action.manager.CacheManager;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestSignatureImage_Action extends BaseActionInter {

	@Override
	public void excute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Turns spaces back into `+`, because form decoding turns `+` into a space and the `sid`
		// may contain `+`.
		String sid = request.getParameter("sid").replace(' ', '+');
		OutputStream os = null;
		String image = CacheManager.getInstance().usrTokenDictionary.getString(sid);
		// When nothing is cached under this `sid`, no content type or body is written.
		if (image != null) {
			byte[] data = Base64Helper.of().decode(image);
			response.setContentType("image/jpeg");
			os = response.getOutputStream();
			os.write(data);
			os.flush();
		}
	}

}
