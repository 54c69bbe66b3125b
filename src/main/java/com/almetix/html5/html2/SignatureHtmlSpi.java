/*
 * Turns a Base64 key=value signature record into the JSON shape that getH5Data returns. The
 * constructor decodes the data as ISO-8859-1, splits it into CRLF lines and stores each value raw
 * in patch. It also builds signBase64 from the Certificate value. get then applies each key's
 * annotation: first a Base64 step, then a reread of the ISO-8859-1 bytes as GBK or UTF-8.
 * getH5Data calls getDocValue first because getSeal reads the docValue field it fills, and then
 * gathers the document, certificate, timestamp, seal, protected-field and position parts.
 */
package com.almetix.html5.html2;

import com.alibaba.fastjson.JSONObject;
import com.almetix.core.Base64Helper;
import com.almetix.html5.utils.EncodeType;
import com.almetix.html5.utils.image.ImageWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SignatureHtmlSpi extends SignatureSpi {

	// pixels per centimetre at 96 DPI
	protected static final Float PIXELS_PER_CM = 37.795277f;

	/**
	 * Raw values in ISO-8859-1 form, keyed through SignName.create so lookups by constant match on
	 * key.
	 */
	protected Map<SignName, String> patch = null;

	/**
	 * Set only by getDocValue and null until then, so getSeal needs that call to have happened
	 * first.
	 */
	protected Map<String, String> docValue = null;

	/**
	 * Certificate-keyed helper, used for BASE64_SIGNSN and AUTO fields, for DocControl on the
	 * JavaSign path, and for CertContext.
	 */
	protected Base64Helper signBase64;

	public SignatureHtmlSpi(String data) {
		super(data);
		// ISO-8859-1 maps each byte to one char, so a later getBytes("ISO-8859-1") gets back the
		// original bytes for GBK or UTF-8 decoding.
		String signResult = Base64Helper.of().decode(data, "ISO-8859-1");
		String[] lines = signResult.split("\r\n");
		Map<SignName, String> map = new HashMap<SignName, String>();
		for (int i = 0; i < lines.length; i++) {
			// Each line splits at its first '='. A line without one gives index -1 and substring
			// throws. The key is trimmed but the value is not, so "UserName= abc" stores " abc". A
			// repeated key keeps its last value.
			int index = lines[i].indexOf("=");
			String key = lines[i].substring(0, index).trim();
			String value = lines[i].substring(index + 1, lines[i].length());
			map.put(SignName.create(key), value);
		}
		this.patch = map;
		// Must come after patch is assigned, since it reads the raw Certificate value.
		this.signBase64 = Base64Helper.of(patch.get(SignName.CERTIFICATE));
	}

	public String getOriVal(SignName key) {
		return patch.get(key);
	}

	protected boolean isUTF8() {
		// Only an exact raw "1" selects UTF-8; any other value, or none, makes AUTOUB fields read
		// as GBK.
		if ("1".equals(patch.get(SignName.UTF8CODE))) {
			return true;
		}
		return false;
	}

	/**
	 * Reinterprets the chars as bytes and decodes them as GBK; null or empty input gives "".
	 */
	protected String fromANSI(String src) {
		if (src == null || "".equals(src)) {
			return "";
		}
		String result = null;
		try {
			result = new String(src.getBytes("ISO-8859-1"), "GBK");
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	/**
	 * Both missing and empty values fall back to defVal.
	 */
	public String get(SignName key, String defVal) {
		String val = get(key);
		if (val == null || "".equals(val)) {
			val = defVal;
		}
		return val;
	}

	public String get(SignName key) {
		String val = patch.get(key);
		// An empty stored value is treated as missing and returns null.
		if (val == null || "".equals(val)) {
			return null;
		} else {
			if (key.getAnnot() != null) {
				// If any step throws, val keeps whatever it held at that point, for example the
				// Base64-decoded text if the charset step failed.
				try {
					Base64Type base64Type = key.getAnnot().base64();
					switch (base64Type) {
					case BASE64_SIGNSN:
						val = signBase64.decode(val, "ISO-8859-1");
						break;
					case BASE64:
						val = Base64Helper.of().decode(val, "ISO-8859-1");
						break;
					// isPHONE calls get on JAVASIGN, which is unannotated, so this does not
					// recurse.
					case AUTO_BASE64_SIGNSN:
						if(!isPHONE()){
							val = signBase64.decode(val, "ISO-8859-1");
						}
						break;
					default:
						break;
					}
					
					EncodeType encodeType =  key.getAnnot().type();
					 // EncodeType.NULL skips the charset step; AUTOUB picks UTF-8 or GBK through
					 // isUTF8.
					 if(encodeType != EncodeType.NULL){
						 byte[] data = val.getBytes("ISO-8859-1");
						 if(encodeType == EncodeType.AUTOUB){
							 val = new String(data,isUTF8()?"UTF-8":"GBK");
						 }else if(encodeType == EncodeType.GBK){
							 val = new String(data,"GBK");
						 }else if(encodeType == EncodeType.UTF8){
							 val = new String(data,"UTF-8");
						 }
					 }
				} catch (Exception e) {
				}
			}
			return val;
		}
	}

	/**
	 * DocValue is decoded with the certificate-keyed helper, then split into lines at the first
	 * '='. A missing DocValue makes get return null, and split then throws NullPointerException.
	 */
	protected Map<String, String> getDocValue() {
		Map<String, String> map = new HashMap<String, String>();
		String docValue = get(SignName.DOCVALUE);
		String[] docValueLines = docValue.split("\r\n");
		for (int i = 0; i < docValueLines.length; i++) {
			int ix = docValueLines[i].indexOf("=");
			map.put(docValueLines[i].substring(0, ix), docValueLines[i].substring(ix + 1));
		}
		// Stores and returns the same map, so getSeal can read Signature and UserName from it.
		return this.docValue = map;
	}

	private JSONObject getTimeStamp() throws ParseException {
		JSONObject timestamp = new JSONObject();
		// SignatureTime must match this pattern or parse throws ParseException; time is epoch
		// milliseconds read in the JVM's default zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		timestamp.put("time", sdf.parse(get(SignName.SIGNATURETIME)).getTime());
		timestamp.put("signtime", get(SignName.SIGNATURETIME));
		return timestamp;
	}

	protected JSONObject getPosition() {
		JSONObject poses = new JSONObject();
		// The main entry is keyed by DivId, or "body" if there is none. StyleLeft "120" becomes
		// marginLeft "120px". Each ';'-separated DivList entry gets an empty object, so one equal
		// to the main div replaces its margins.
		String pos = get(SignName.DIVID, "body");
		JSONObject json = new JSONObject();
		String marginLeft = get(SignName.STYLELEFT);
		if (marginLeft != null && !"".equals(marginLeft)) {
			json.put("marginLeft", marginLeft + "px");
		}
		String marginTop = get(SignName.STYLETOP);
		if (marginTop != null && !"".equals(marginTop)) {
			json.put("marginTop", marginTop + "px");
		}
		poses.put(pos, json);
		String divlist = get(SignName.DIVLIST);
		if (divlist != null) {
			String[] positions = divlist.split(";");
			for (String position : positions) {
				poses.put(position, new JSONObject());
			}
			return poses;
		} else {
			return poses;
		}
	}

	/**
	 * Rounds to two decimals: 10.004 becomes 1000.4, which rounds to 1000 and gives 10.0.
	 */
	private float roundTo2Decimals(float value) {
		return Math.round(value * 100) / 100f;
	}

	protected JSONObject getSeal() throws IOException {
		JSONObject seal = new JSONObject();
		ImageWrapper imageWrapper = new ImageWrapper(get(SignName.CERTIFICATE), get(SignName.IMGVALUE),
				get(SignName.IMGEXT, ".gif"));
		String imageExt = imageWrapper.getFormart();
		String imageData = imageWrapper.getImageData();

		seal.put("imgdata", imageData);
		// These two come from the DocValue map, not from patch.
		seal.put("signname", docValue.get("Signature"));
		seal.put("username", docValue.get("UserName"));
		seal.put("signsn", get(SignName.CERTIFICATE));
		// ImgWidth must be numeric. For example, 151 px divided by 37.795277 is 3.9952, which
		// rounds to 4.0 cm.
		seal.put("width",
				String.valueOf(roundTo2Decimals(Float.valueOf(get(SignName.IMGWIDTH)) / PIXELS_PER_CM)));
		seal.put("height",
				String.valueOf(roundTo2Decimals(Float.valueOf(get(SignName.IMGHEIGHT)) / PIXELS_PER_CM)));
		seal.put("imgext", imageExt);

		return seal;
	}

	protected JSONObject getCertInfo() throws CertificateException {
		JSONObject certinfo = new JSONObject();
		// CertContext is unannotated, so its raw text goes to the certificate-keyed decoder.
		String crt = get(SignName.CERTCONTEXT);
		byte[] certByte = signBase64.decode(crt);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(certByte);
		CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
		X509Certificate certificate = (X509Certificate) certificatefactory
				.generateCertificate(byteArrayInputStream);
		certinfo.put("algName", certificate.getSigAlgName());
		certinfo.put("version", certificate.getVersion());
		certinfo.put("issuerDN", certificate.getIssuerX500Principal().toString());
		// The serial number is written in hexadecimal.
		certinfo.put("serialNumber", certificate.getSerialNumber().toString(16));
		certinfo.put("subjectDN", certificate.getSubjectDN().toString());
		certinfo.put("notAfter", certificate.getNotAfter().getTime());
		certinfo.put("notBefore", certificate.getNotBefore().getTime());
		certinfo.put("crtdata", Base64Helper.of().encode(certificate.getEncoded()));
		certinfo.put("pubkey", new String(Base64Helper.of().encode(certificate.getPublicKey().getEncoded())));
		return certinfo;
	}

	protected JSONObject getSignMeta() throws CertificateException {
		JSONObject signMeta = new JSONObject();
		signMeta.put("hashAlg", "sha1");
		signMeta.put("encryptAlg", "RSA");
		signMeta.put("signdata", get(SignName.SIGNATUREVALUE));
		signMeta.put("signeddata", get(SignName.SIGNEDDATA));
		signMeta.put("certinfo", getCertInfo());
		signMeta.put("html2sign", true);
		return signMeta;
	}

	protected String getWebDocValue() {
		String docValue = get(SignName.WEBDOCVALUE);
		if (docValue != null) {
			// CRLF is replaced by "@_@" so that getProtectedDatas can split on that marker.
			docValue = docValue.replaceAll("\r\n", "@_@");
		}
		return docValue;
	}

	private boolean isPHONE() {
		if ("1".equals(get(SignName.JAVASIGN))) {
			return true;
		}
		return false;
	}

	/**
	 * Builds one entry per WebDocValue field whose DocControl flag is exactly "1", in WebDocValue
	 * order. With WebDocValue "a=1\r\nb=2", DocControl "a=1\r\nb=0" and FieldsList "a=Amount", the
	 * result is [{field:a, desc:Amount, value:1}]. A blank WebDocValue returns an empty list
	 * before DocControl is read.
	 */
	protected List<JSONObject> getProtectedDatas() {
		String field = get(SignName.FIELDSLIST);
		String fieldVal = getWebDocValue();
		List<JSONObject> data = new ArrayList<JSONObject>();
		if (fieldVal == null || "".equals(fieldVal.trim())) {
			return data;
		}
		String[] fieldVals = fieldVal.split("@_@");
		String[] fieldNames = null;
		if (field != null) {
			fieldNames = field.split(";");
		}
		String docC = get(SignName.DOCCONTROL);
		// get skips the certificate-keyed step for this AUTO field when JavaSign is "1", so it is
		// done here instead; the GBK reread get already applied leaves Base64's ASCII characters
		// unchanged.
		if (isPHONE()) {
			docC = signBase64.decode(docC, "ISO-8859-1");
		}
		String[] docControll = docC.split("\r\n");

		Map<String, String> controll = new LinkedHashMap<String, String>();
		for (String line : docControll) {
			int index = line.indexOf("=");
			controll.put(line.substring(0, index), line.substring(index + 1));
		}

		Map<String, String> mapsval = new LinkedHashMap<String, String>();
		for (String line : fieldVals) {
			int index = line.indexOf("=");
			mapsval.put(line.substring(0, index), line.substring(index + 1));
		}

		Map<String, String> maps = new LinkedHashMap<String, String>();
		if (fieldNames != null) {
			for (String line : fieldNames) {
				int index = line.indexOf("=");
				maps.put(line.substring(0, index), line.substring(index + 1));
			}
		}
		Set<String> set = mapsval.keySet();
		for (String line : set) {
			if ("1".equals(controll.get(line))) {
				JSONObject json = new JSONObject();
				String desc = maps.get(line);
				json.put("field", line);
				// A field with no FieldsList description uses its own name as desc.
				json.put("desc", desc == null ? line : desc);
				json.put("value", mapsval.get(line));
				data.add(json);
			}
		}
		return data;
	}

	/**
	 * Unlike the inline loops, this skips blank entries and entries without '='; later duplicate
	 * keys overwrite earlier ones.
	 */
	protected Map<String, String> toMap(String[] fields) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i++) {
			String field = fields[i];
			if (field == null || "".equals(field.trim())) {
				continue;
			}
			int index = field.indexOf("=");
			if (index > -1) {
				String key = field.substring(0, index);
				String value = field.substring(index + 1);
				map.put(key, value);
			}
		}
		return map;
	}

	@Override
	public JSONObject getH5Data() throws Exception {
		JSONObject json = new JSONObject();
		// Runs first because getSeal, called below, reads the docValue map this fills.
		Map<String, String> map = getDocValue();
		json.put("documentid", get(SignName.DOCUMENTID));
		json.put("documentname", get(SignName.DOCUMENTNAME));
		json.put("appname", get(SignName.IEVERSION));
		// True only when EnableMove is exactly "-1".
		json.put("moveable", "-1".equals(get(SignName.ENABLEMOVE)));
		json.put("keysn", get(SignName.KEYSN));
		json.put("orgname", map.get("UnitName"));
		json.put("username", map.get("UserName"));
		json.put("javasign", get(SignName.JAVASIGN));
		JSONObject ver = new JSONObject();
		ver.put("name", get(SignName.VERSION));
		ver.put("code", 100);
		json.put("ver", ver);
		json.put("isUTF8", this.isUTF8());
		json.put("html2", true);
		// certType and sealType are both "server" only when JavaSign is "1".
		json.put("certType", "1".equals(get(SignName.JAVASIGN)) ? "server" : "client");
		json.put("sealType", "1".equals(get(SignName.JAVASIGN)) ? "server" : "client");
		String c = get(SignName.CERTCONTEXT);
		// signMeta is added only when CertContext is non-blank, since getCertInfo parses it as an
		// X.509 certificate.
		if (c != null && !"".equals(c.trim())) {
			json.put("signMeta", getSignMeta());
		}
		json.put("timestamp", getTimeStamp());
		json.put("seal", getSeal());
		json.put("protectedData", getProtectedDatas());
		json.put("position", getPosition());
		return json;

	}

}
