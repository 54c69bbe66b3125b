/*
 * Defines the keys of a signature's key=value record as shared constants, and uses SignNameAnnot
 * on some of them to record how that key's value must be decoded. Once the constants are set, a
 * static block scans the public fields by reflection. It fills allMap with every public SignName
 * constant by key, and cacheMap with the annotation of each annotated one. create hands back the
 * registered constant for a known key. getType, getBase64Type and getAnnot all read cacheMap by key, and
 * equality and hashing also go by key alone. So an instance built with the public constructor for
 * a known key still reports that key's annotation.
 */
package com.almetix.html5.html2;

import com.almetix.html5.utils.EncodeType;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class SignName {

	/**
	 * The record key text; equals, hashCode and toString use nothing else.
	 */
	private String key = null;
	
	/**
	 * Key to annotation, only for annotated constants; a key missing here gets no decoding step in
	 * SignatureHtmlSpi.get.
	 */
	private static Map<String, SignNameAnnot> cacheMap = new HashMap<String, SignNameAnnot>();
	/**
	 * Every public SignName constant by key, read by create.
	 */
	private static Map<String, SignName> allMap = new HashMap<String, SignName>();
	
	/**
	 * Constants without SignNameAnnot have no cacheMap entry, so SignatureHtmlSpi.get returns
	 * their stored text unchanged.
	 */
	public static final SignName SIGNATURE_TYPE = new SignName("signatureType");
	
	public static final SignName TEXTINFO = new SignName("textinfo");
	
	public static final SignName ENHANCE = new SignName("enhance");

	public static final SignName SIGNTYPE = new SignName("signType");
	
	public static final SignName SEALTYPE = new SignName("sealType");
	
	public static final SignName DIVID = new SignName("DivId");
	
	public static final SignName DIVLIST = new SignName("DivList");
	
	public static final SignName DOCUMENTID = new SignName("documentId");
	
	
	
	public static final SignName SIGNATUREORDER = new SignName("SignatureOrder");
	
	public static final SignName SIGNATUREIP = new SignName("SignatureIp");
	
	public static final SignName WEBCANCELORDER = new SignName("WebCancelOrder");
	
	public static final SignName STYLELEFT = new SignName("StyleLeft");
	
	public static final SignName STYLETOP = new SignName("StyleTop");
	
	public static final SignName JAVASIGN = new SignName("JavaSign");
	
	public static final SignName SIGNSERVER = new SignName("SignServer");
	
	public static final SignName IMGEXT = new SignName("ImgExt");
	
	public static final SignName SIGNATURE = new SignName("Signature");
	
	public static final SignName SIGNATURETYPE = new SignName("SignatureType");
	
	public static final SignName VERSION = new SignName("Version");
	
	public static final SignName PRINTCOUNT = new SignName("PrintCount");
	
	public static final SignName CHECK = new SignName("Check");
	
	public static final SignName PERCENT = new SignName("Percent");
	
	public static final SignName SIGNED = new SignName("Signed");
	
	public static final SignName SIGNEDLENGTH = new SignName("SignedLength");
	
	public static final SignName WINSTYLELEFT = new SignName("WinStyleLeft");
	
	public static final SignName WINSTYLETOP = new SignName("WinStyleTop");
	
	public static final SignName SAVEHISTORY = new SignName("SaveHistory");
	
	public static final SignName PERMISSIONNOTPASS = new SignName("PermissionNotPass");
	
	public static final SignName MUSTSIGNATURE = new SignName("MustSignature");
	
	public static final SignName SETPRINTED = new SignName("SetPrinted");
	
	public static final SignName WWFONTCOLOR = new SignName("WWFontColor");
	
	public static final SignName WWFONTSIZE = new SignName("WWFontSize");
	
	public static final SignName IDEAPOSTION = new SignName("IdeaPostion");
	
	public static final SignName SIGNATURESIZE = new SignName("SignatureSize");
	
	public static final SignName SIGNATURECOLOR = new SignName("SignatureColor");
	
	public static final SignName SHOWTIME = new SignName("ShowTime");
	
	public static final SignName UTF8CODE = new SignName("UTF8CODE");
	
	public static final SignName IMAGEDATATYPE = new SignName("ImageDataType");
	
	public static final SignName DELAYDRAWOTHERINFO = new SignName("DelayDrawOtherinfo");
	
	public static final SignName DRAWTEXTORDER = new SignName("DrawTextOrder");
	
	public static final SignName CERTCONTEXT = new SignName("CertContext");
	
	public static final SignName MODE = new SignName("MODE");
	
	public static final SignName SIGNEDDATA = new SignName("SignedData");
	
	public static final SignName TIMEFORMAT = new SignName("TimeFormat");
	
	public static final SignName BOLD = new SignName("Bold");
	
	/**
	 * AUTO_BASE64_SIGNSN: certificate-keyed Base64 decoding is applied only when JavaSign is not
	 * "1", and the bytes are then read as GBK.
	 */
	@SignNameAnnot(base64 = Base64Type.AUTO_BASE64_SIGNSN , type=EncodeType.GBK)
	public static final SignName DOCCONTROL = new SignName("DocControl");
	
	public static final SignName IMGWIDTH = new SignName("ImgWidth");
	
	public static final SignName IMGHEIGHT = new SignName("ImgHeight");
	
	public static final SignName CERTIFICATE = new SignName("Certificate");
	
	public static final SignName KEYSN = new SignName("KeySN");
	
	public static final SignName IMGVALUE = new SignName("ImgValue");

	public static final SignName DOCPROTECT = new SignName("DocProtect");
	
	public static final SignName CMWIDTH = new SignName("cmWidth");
	
	public static final SignName CMHEIGHT = new SignName("cmHeight");
	
	public static final SignName ENABLEMOVE = new SignName("EnableMove");
	
	@SignNameAnnot(type=EncodeType.GBK)
	public static final SignName IEVERSION = new SignName("IeVersion");
	
	@SignNameAnnot(type=EncodeType.GBK)
	public static final SignName SIGNATUREFONT = new SignName("SignatureFont");
	
	@SignNameAnnot(type=EncodeType.GBK)
	public static final SignName UNITNAME = new SignName("UnitName");
	
	@SignNameAnnot(type=EncodeType.GBK)
	public static final SignName UserName = new SignName("UserName");
	
	@SignNameAnnot(type=EncodeType.GBK)
	public static final SignName WaterWord = new SignName("WaterWord");
	
	@SignNameAnnot(type=EncodeType.GBK)
	public static final SignName WWFontName = new SignName("WWFontName");
	
	@SignNameAnnot(type=EncodeType.GBK)
	public static final SignName SIGNATURETIME = new SignName("SignatureTime");
	
	@SignNameAnnot(type=EncodeType.GBK)
	public static final SignName NOWTIME = new SignName("NowTime");
	
	@SignNameAnnot(base64 = Base64Type.BASE64_SIGNSN)
	public static final SignName DOCVALUE = new SignName("DocValue");
	
	/**
	 * An empty annotation takes the defaults: no Base64 step, with the charset chosen by the
	 * UTF8CODE flag.
	 */
	@SignNameAnnot()
	public static final SignName SIGNTEXT = new SignName("SignText");
	
	@SignNameAnnot(type=EncodeType.GBK)
	public static final SignName DOCUMENTNAME = new SignName("documentName");
	
	@SignNameAnnot(type=EncodeType.UTF8)
	public static final SignName FIELDXML = new SignName("FieldXML");
	
	@SignNameAnnot(base64 = Base64Type.BASE64_SIGNSN)
	public static final SignName WEBDOCVALUE = new SignName("WebDocValue");
	
	/**
	 * Both modes are NULL, so despite being annotated the value passes through get exactly as
	 * stored.
	 */
	@SignNameAnnot(type=EncodeType.NULL ,base64=Base64Type.NULL)
	public static final SignName SIGNATUREVALUE = new SignName("SignatureValue");
	
	/**
	 * BASE64 uses the plain Base64Helper.of() rather than the certificate-keyed helper, then reads
	 * the result as UTF-8.
	 */
	@SignNameAnnot(type=EncodeType.UTF8,base64=Base64Type.BASE64)
	public static final SignName SIGNATURENAME = new SignName("SignatureName");
	
	@SignNameAnnot(base64 = Base64Type.AUTO_BASE64_SIGNSN)
	public static final SignName FIELDSLIST = new SignName("FieldsList");
	
	@SignNameAnnot(type = EncodeType.UTF8)
	public static final SignName EXTPARAM = new SignName("ExtParam");
	
	@SignNameAnnot(type = EncodeType.UTF8)
	public static final SignName EXTPARAM1 = new SignName("ExtParam1");
	
	@SignNameAnnot(type = EncodeType.UTF8)
	public static final SignName EXTPARAM2 = new SignName("ExtParam2");
	
	
	static{
		// getFields returns public fields only, so the private key never shows up here. This block
		// must follow the constants: static initialisers run in textual order, and placed earlier,
		// field.get would return null for every constant and both maps would stay empty.
		Field[] fields = SignName.class.getFields();
		
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			SignName signname = null;
			Object fieldValue = null;
			try {
				// For a static field the argument to get is ignored. A swallowed exception leaves
				// fieldValue null, and that field is simply skipped.
				fieldValue = field.get(SignName.class);
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}
			// Filters out nulls and any public field that is not a SignName.
			if(fieldValue instanceof SignName){
				signname = (SignName)fieldValue;
				// If two constants shared a key, the one later in getFields order would win, and
				// that order is unspecified. Keys differing only in case, such as signatureType
				// and SignatureType, count as separate keys.
				allMap.put(signname.key, signname);
				SignNameAnnot annot = field.getAnnotation(SignNameAnnot.class);
				if(annot != null){
					cacheMap.put(signname.key, annot);
				}
			}
			
		}
	}
	
	/**
	 * create("UserName") returns the GBK-annotated constant. create("Foo") returns a new,
	 * unregistered instance each time; such instances are equal to each other by key but have no
	 * annotation.
	 */
	public static SignName create(String key){
		SignName signname = allMap.get(key);
		if(signname == null){
			signname = new SignName(key);
		}
		return signname;
	}
	
	/**
	 * Returns null when the key has no annotation, which callers must tell apart from
	 * EncodeType.NULL.
	 */
	public EncodeType getType(){
		SignNameAnnot annot = getAnnot();
		if(annot != null){
			return annot.type();
		}else{
			return null;
		}
	}
	
	/**
	 * Returns the annotation's Base64 mode, or null when the key is unannotated.
	 */
	public Base64Type getBase64Type(){
		SignNameAnnot annot = getAnnot();
		if(annot != null){
			return annot.base64();
		}else{
			return null;
		}
	}
	
	public SignNameAnnot getAnnot(){
		return cacheMap.get(key);
	}

	public SignName(String key) {
		this.key = key;
	}
	
	@Override
	public String toString(){
		return key;
	}

	/**
	 * Gives 31 plus the key's hash, or 31 for a null key, which matches equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because classes must match exactly, a subclass instance never equals a SignName with the
		// same key.
		if (getClass() != obj.getClass())
			return false;
		SignName other = (SignName) obj;
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		return true;
	}
}
