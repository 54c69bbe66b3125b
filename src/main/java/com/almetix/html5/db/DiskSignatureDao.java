/*
 * Stores HtmlSignature beans in DiskUtils under documentId + FIELD_SPLIT_PATTEN + signatureId. All
 * signatures of one document therefore share a prefix, which list and removeAll act on. Each call
 * first hands the given cachepath to DiskUtils when it is non-empty.
 */
package com.almetix.html5.db;

import com.almetix.beans.HtmlSignature;
import com.almetix.html5.utils.Constants;
import com.almetix.html5.utils.DiskUtils;

import java.util.List;

/**
 * 用DiskUtils缓存保存html5签名，键为 documentId@_@signatureId
 */
public class DiskSignatureDao implements ISignatureDao {

	public boolean save(HtmlSignature htmlSignature) throws Exception {
		setCachePath(htmlSignature.getCachepath());
		DiskUtils.put(prefix(htmlSignature.getDocumentId()) + htmlSignature.getSignatureId(), htmlSignature);
		return true;
	}

	public boolean delete(HtmlSignature htmlSignature) throws Exception {
		setCachePath(htmlSignature.getCachepath());
		String signatureId = htmlSignature.getSignatureId();
		// With no signatureId, every signature of the document is removed and true is returned
		// whatever was there.
		if (signatureId == null || "".equals(signatureId)) {
			DiskUtils.removeAll(prefix(htmlSignature.getDocumentId()));
			return true;
		}
		return DiskUtils.remove(prefix(htmlSignature.getDocumentId()) + signatureId);
	}

	public List<HtmlSignature> get(String documentId, String cachepath) throws Exception {
		setCachePath(cachepath);
		return DiskUtils.list(prefix(documentId));
	}

	private static String prefix(String documentId) {
		return documentId + Constants.FIELD_SPLIT_PATTEN;
	}

	private static void setCachePath(String cachepath) {
		// Null or empty is not passed on, so such calls use whatever path DiskUtils is set to at
		// that moment.
		if (cachepath != null && !"".equals(cachepath)) {
			DiskUtils.setCachePath(cachepath);
		}
	}
}
