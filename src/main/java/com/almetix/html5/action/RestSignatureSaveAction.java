/*
 * Stores the signature data posted by the client, keyed by documentId, signatureId and cachepath,
 * through SignatureConf's database interface. The reply sets result to what save returns.
 */
package com.almetix.html5.action;

import com.almetix.beans.HtmlSignature;
import com.almetix.html5.BaseActionInter;
import com.almetix.html5.conf.SignatureConf;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestSignatureSaveAction extends BaseActionInter {

	@Override
	public void excute(HttpServletRequest request, HttpServletResponse response) {
		String documentId = request.getParameter("documentId");
		String signatureId =  request.getParameter("signatureId");
		String signaturedata = request.getParameter("signaturedata");
		String cachepath = request.getParameter("cachepath");
		// Only documentId is required, and an empty or missing one answers result false. The other
		// three fields may be null when saved.
		if(documentId == null || "".equals(documentId))
			putResult("result", false, request);
		else{
			HtmlSignature htmlSignature = new HtmlSignature();
			htmlSignature.setDocumentId(documentId);
			htmlSignature.setSignatureId(signatureId);
			htmlSignature.setSignature(signaturedata);
			htmlSignature.setCachepath(cachepath);
			boolean ret;
			try {
				ret = SignatureConf.getHtml5DbInter().save(htmlSignature);
				putResult("result", ret, request);
			} catch (Exception e) {
				// Save failures propagate as an unchecked exception past KGHtml5Wrapper's handlers
				// instead of becoming result false.
				throw new RuntimeException(e);
			}
		}
		
	}

}
