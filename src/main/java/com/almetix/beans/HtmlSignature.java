/*
 * Serializable holder for one html5 signature: the document and signature ids it is filed under,
 * the signature content, and a cache path. DiskSignatureDao builds its storage key from the two
 * ids and passes cachepath on to DiskUtils.
 */
package com.almetix.beans;

import java.io.Serializable;

public class HtmlSignature implements Serializable {
	private static final long serialVersionUID = 1L;
	private String documentId;
	private String signatureId;
	private String signature;
	private String cachepath;

	public String getDocumentId() {
		return documentId;
	}

	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public String getSignatureId() {
		return signatureId;
	}

	public void setSignatureId(String signatureId) {
		this.signatureId = signatureId;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getCachepath() {
		return cachepath;
	}

	public void setCachepath(String cachepath) {
		this.cachepath = cachepath;
	}
}
