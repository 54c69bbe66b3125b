/*
 * Integration tests that drive KGHtml5Servlet end to end: each request is sent as a text/plain
 * POST body of name=value lines, and the JSON reply is parsed and checked. A SignatureServerStub
 * started from the stubs directory answers the servlet's calls to the signature server, and seal
 * images are read from stubs/seals. The servlet and the stub are static and shared by all tests.
 * One test stops the stub and starts a new one in its finally block, and another edits the
 * SignatureConf properties and then resets them.
 */
package com.almetix.html5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v1CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.almetix.core.Base64Helper;
import com.almetix.core.security.SysEncrypt;
import com.almetix.gm.VerifyBeforeSign;
import com.almetix.html5.conf.SignatureConf;
import com.almetix.html5.utils.Html5DateUtils;
import com.almetix.server.custom.Html5Signature2ImgDate;
import com.almetix.server.service.SignCheckManager;
import com.almetix.server.utils.SignatureUtils;
import com.almetix.stub.SignatureServerStub;

/**
 * 通过KGHtml5Servlet调用各action，签章服务器为stubs/中的替身
 */
public class KGHtml5ServletTest {
	/** the 65-character table the stand-in's OFFICIAL seal is keyed with */
	private static final String TABLE = "=/+9876543210zyxwvutsrqponmlkjihgfedcbaZYXWVUTSRQPONMLKJIHGFEDCBA";
	/**
	 * One servlet instance serves every test; start calls init before any request is sent.
	 */
	private static final KGHtml5Servlet servlet = new KGHtml5Servlet();
	/**
	 * Reassigned by serverDownAnswersFalseAndSm2StillVerifiesLocally, so tests read this field
	 * each time rather than keeping their own reference.
	 */
	private static SignatureServerStub stub;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		servlet.init(new MockServletConfig());
		stub = new SignatureServerStub(new File("stubs"));
		stub.start();
	}

	@AfterClass
	public static void stop() {
		stub.stop();
	}

	/**
	 * Joins the lines with \n into the request body, so a value must not contain a newline.
	 * Repeated names, as in sealImagesAreCachedThenStreamed, are simply separate lines.
	 */
	private static MockHttpServletResponse send(String... lines) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/html5");
		request.setContentType("text/plain");
		request.setContent(String.join("\n", lines).getBytes("UTF-8"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	/**
	 * Assumes the reply body is JSON; send is used instead for binary or hookback-wrapped replies.
	 */
	private static JSONObject call(String... lines) throws Exception {
		return JSON.parseObject(send(lines).getContentAsString());
	}

	private static byte[] png(String name) throws Exception {
		return Files.readAllBytes(Paths.get("stubs/seals", name));
	}

	/**
	 * ImageIO.read returns null for bytes it cannot read, so a bad image fails on getWidth rather
	 * than here.
	 */
	private static BufferedImage image(String base64) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(Base64Helper.of().decode(base64)));
	}

	@Test
	public void signatureRecordsParseToH5Json() throws Exception {
		// Builds a CRLF-separated record of name=value fields. DocValue holds the signer fields in
		// GBK, encoded with TABLE, which Certificate names; ImgValue uses the standard table.
		String record = "documentId=DOC-1\r\nCertificate=" + TABLE
				+ "\r\nDocValue=" + Base64Helper.of(TABLE).encode("Signature=单位公章\r\nUserName=张三\r\nUnitName=测试单位".getBytes("GBK"))
				+ "\r\nImgValue=" + Base64Helper.of().encode(png("official.png"))
				+ "\r\nImgExt=.png\r\nImgWidth=151\r\nImgHeight=151\r\nSignatureTime=2026-12-24 10:00:00\r\nStyleLeft=120";
		// A real certificate is obtained by signing through the server, then appended as
		// CertContext in TABLE encoding next to KeySN.
		byte[] cert = Base64Helper.of().decode(call("action=rest_sign", "keysn=K001", "usercode=U001", "password=111111", "signsn=SEAL-0002", "signdata=x")
				.getJSONObject("certinfo").getString("crtdata"));
		record += "\r\nKeySN=K001\r\nCertContext=" + Base64Helper.of(TABLE).encode(cert);
		String h5 = Base64Helper.of().encode("{\"documentid\":\"DOC-2\"}".getBytes("UTF-8"));
		// b64a carries the record as ISO-8859-1 bytes in standard Base64 and b64b a small JSON
		// object; the reply returns both parsed.
		JSONObject ret = call("action=rest_signature_b64", "b64a=" + Base64Helper.of().encode(record.getBytes("ISO-8859-1")), "b64b=" + h5);
		assertTrue(ret.getBooleanValue("result"));
		JSONObject a = ret.getJSONObject("b64a");
		assertEquals("DOC-1", a.getString("documentid"));
		assertEquals("张三", a.getString("username"));
		assertEquals("测试单位", a.getString("orgname"));
		assertEquals("单位公章", a.getJSONObject("seal").getString("signname"));
		// The record's 151-pixel image is expected back with width "4.0" and a 64-pixel-wide
		// imgdata, and StyleLeft=120 as marginLeft "120px".
		assertEquals("4.0", a.getJSONObject("seal").getString("width"));
		assertEquals(64, image(a.getJSONObject("seal").getString("imgdata")).getWidth());
		assertEquals("2026-12-24 10:00:00", a.getJSONObject("timestamp").getString("signtime"));
		assertEquals("120px", a.getJSONObject("position").getJSONObject("body").getString("marginLeft"));
		// With the RSA certificate from rest_sign, signMeta reports sha1 and RSA.
		assertEquals("sha1", a.getJSONObject("signMeta").getString("hashAlg"));
		assertEquals("RSA", a.getJSONObject("signMeta").getString("encryptAlg"));
		assertEquals("DOC-2", ret.getJSONObject("b64b").getString("documentid"));
	}

	@Test
	public void htmlSignaturesAreSavedListedAndRemoved() throws Exception {
		// Points the store at the temporary folder so saved signatures do not leak between tests.
		String dir = "cachepath=" + tmp.getRoot().getPath();
		assertTrue(call("action=rest_signature_saveHtmlSignature", "documentId=D1", "signatureId=S1", "signaturedata=one", dir).getBooleanValue("result"));
		assertTrue(call("action=rest_signature_saveHtmlSignature", "documentId=D1", "signatureId=S2", "signaturedata=two", dir).getBooleanValue("result"));
		assertEquals(2, JSON.parseArray(call("action=rest_signature_getHtmlSignature", "documentId=D1", dir).getString("sign")).size());
		// Removing S1 leaves only S2, so the next list has one entry with content two.
		assertTrue(call("action=rest_signature_reomveHtmlSignature", "documentId=D1", "signatureId=S1", dir).getBooleanValue("result"));
		JSONArray left = JSON.parseArray(call("action=rest_signature_getHtmlSignature", "documentId=D1", dir).getString("sign"));
		assertEquals(1, left.size());
		assertEquals("two", left.getJSONObject(0).getString("signature"));
		// Without a signatureId all signatures of D1 go, and the following get then answers result
		// false.
		assertTrue(call("action=rest_signature_reomveHtmlSignature", "documentId=D1", dir).getBooleanValue("result"));
		assertFalse(call("action=rest_signature_getHtmlSignature", "documentId=D1", dir).getBooleanValue("result"));
		// An empty documentId is refused.
		assertFalse(call("action=rest_signature_saveHtmlSignature", "documentId=", "signatureId=S3", dir).getBooleanValue("result"));
	}

	@Test
	public void sealImagesAreCachedThenStreamed() throws Exception {
		byte[] official = png("official.png");
		byte[] personal = png("personal.png");
		// Two seals in one request. The first sealImg is TABLE followed by the image encoded with
		// TABLE, with signsn TABLE. The second is plain standard Base64 whose signsn, SEAL-0002,
		// does not occur in it. Each is cached under its sid.
		assertTrue(call("action=rest_signature_image", "signsn=" + TABLE, "sealImg=" + TABLE + Base64Helper.of(TABLE).encode(official), "sid=sid-1",
				"signsn=SEAL-0002", "sealImg=" + Base64Helper.of().encode(personal), "sid=sid-2").getBooleanValue("result"));
		// rest_signature_image_ streams the cached bytes, which must equal the original PNG files,
		// so both the table-prefixed and the plain form decode exactly.
		assertArrayEquals(official, send("action=rest_signature_image_", "sid=sid-1").getContentAsByteArray());
		assertArrayEquals(personal, send("action=rest_signature_image_", "sid=sid-2").getContentAsByteArray());
	}

	@Test
	public void errorsAnswerCodesAndHookbackWrapsJson() throws Exception {
		// An empty loginfo maps to code 11900 and its message text.
		JSONObject ret = call("action=rest_signature_saveLog", "loginfo=");
		assertFalse(ret.getBooleanValue("result"));
		assertEquals("11900", ret.getString("errcode"));
		assertEquals("日志信息不能为空", ret.getString("errmsg"));
		// A GET with query parameters instead of a line body; hookback wraps the JSON reply as
		// cb(...).
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/html5");
		request.addParameter("action", "rest_key_verify");
		request.addParameter("keysn", "K001");
		request.addParameter("password", "111111");
		request.addParameter("hookback", "cb");
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertEquals("cb({\"result\":true})", response.getContentAsString());
		assertEquals("*", response.getHeader("Access-Control-Allow-Origin"));
	}

	@Test
	public void keyLoadsPtSeals() throws Exception {
		JSONObject ret = call("action=rest_key_load", "keysn=K001", "usercode=U001", "password=111111");
		assertTrue(ret.getBooleanValue("result"));
		assertEquals("张三", ret.getString("username"));
		JSONArray seals = ret.getJSONArray("seals");
		// K001 has two PT seals, and each reported width must equal its decoded image's pixel
		// width.
		assertEquals(2, seals.size());
		for (int i = 0; i < seals.size(); i++) {
			assertEquals("PT", seals.getJSONObject(i).getString("imgtag"));
			assertEquals(seals.getJSONObject(i).getIntValue("width"), image(seals.getJSONObject(i).getString("imgdata")).getWidth());
		}
		// Loading without a password still lists the seals, while a wrong password fails with the
		// password-error message.
		assertEquals(2, call("action=rest_key_load", "keysn=K001", "usercode=U001").getJSONArray("seals").size());
		ret = call("action=rest_key_load", "keysn=K001", "usercode=U001", "password=000000");
		assertFalse(ret.getBooleanValue("result"));
		assertEquals("密码错误", ret.getString("errmsg"));
	}

	@Test
	public void keyPasswordVerifiesAndChanges() throws Exception {
		// A wrong old password leaves the password as it was; after a successful change only the
		// new one verifies. The change is not undone, so no later test may rely on K002's first
		// password.
		assertTrue(call("action=rest_key_verify", "keysn=K002", "usercode=U002", "password=222222").getBooleanValue("result"));
		assertFalse(call("action=rest_key_verify", "keysn=K002", "usercode=U002", "password=999999").getBooleanValue("result"));
		assertFalse(call("action=rest_key_modify", "keysn=K002", "usercode=U002", "oldPwd=999999", "newPwd=333333").getBooleanValue("result"));
		assertTrue(call("action=rest_key_modify", "keysn=K002", "usercode=U002", "oldPwd=222222", "newPwd=333333").getBooleanValue("result"));
		assertTrue(call("action=rest_key_verify", "keysn=K002", "usercode=U002", "password=333333").getBooleanValue("result"));
		assertFalse(call("action=rest_key_verify", "keysn=K002", "usercode=U002", "password=222222").getBooleanValue("result"));
	}

	@Test
	public void timeStampComesFromServer() throws Exception {
		// Only a lower bound is checked, since the time the server takes to answer is not
		// controlled.
		long before = System.currentTimeMillis();
		JSONObject ret = call("action=rest_key_getTimeStamp", "keysn=K001");
		assertTrue(ret.getBooleanValue("result"));
		assertTrue(ret.getLongValue("timestamp") >= before);
	}

	@Test
	public void sealIsExpiredAfterItsEndDate() throws Exception {
		// SEAL-0002 is the key's second seal and ends 2026-06-30; month counts from 0
		assertFalse(call("action=rest_key_sealIsExpired", "keysn=K001", "year=2026", "month=5", "date=30", "index=2").getBooleanValue("result"));
		// result true means expired: the day after the end date is expired, and so is month 5 with
		// date 31.
		assertTrue(call("action=rest_key_sealIsExpired", "keysn=K001", "year=2026", "month=6", "date=1", "index=2").getBooleanValue("result"));
		assertTrue(call("action=rest_key_sealIsExpired", "keysn=K001", "year=2026", "month=5", "date=31", "index=2").getBooleanValue("result"));
		// index 1 selects the key's first seal, which is expected not to be expired on that day.
		assertFalse(call("action=rest_key_sealIsExpired", "keysn=K001", "year=2026", "month=6", "date=1", "index=1").getBooleanValue("result"));
	}

	@Test
	public void rsaSignatureVerifiesOnServer() throws Exception {
		JSONObject ret = call("action=rest_sign", "keysn=K001", "usercode=U001", "password=111111", "signsn=SEAL-0002", "signdata=hello");
		assertTrue(ret.getBooleanValue("result"));
		// The certificate subject is expected to carry the keysn.
		assertEquals("CN=K001,O=signature server stand-in", ret.getJSONObject("certinfo").getString("subjectDN"));
		String crt = ret.getJSONObject("certinfo").getString("crtdata");
		String signed = ret.getJSONArray("signeddata").getString(0);
		// The returned signature and certificate verify the signed text and fail after one changed
		// character.
		assertTrue(call("action=rest_sign_verify", "certType=server", "keysn=K001", "signdata=hello", "signeddata=" + signed, "crtdata=" + crt).getBooleanValue("result"));
		assertFalse(call("action=rest_sign_verify", "certType=server", "keysn=K001", "signdata=hellx", "signeddata=" + signed, "crtdata=" + crt).getBooleanValue("result"));
		// $ALG$data: only data is signed, with the given digest
		signed = call("action=rest_sign", "keysn=K001", "usercode=U001", "password=111111", "signsn=SEAL-0002", "signdata=$SHA256$hello").getJSONArray("signeddata").getString(0);
		// The signature is checked against plain hello, without the $SHA256$ prefix.
		assertTrue(call("action=rest_sign_verify", "certType=server", "keysn=K001", "signdata=hello", "signeddata=" + signed, "crtdata=" + crt).getBooleanValue("result"));
		// A wrong password or no password at all must refuse to sign.
		assertFalse(call("action=rest_sign", "keysn=K001", "usercode=U001", "password=000000", "signsn=SEAL-0002", "signdata=hello").getBooleanValue("result"));
		assertFalse(call("action=rest_sign", "keysn=K001", "usercode=U001", "signsn=SEAL-0002", "signdata=hello").getBooleanValue("result"));
	}

	@Test
	public void clientCmsAndHtml2SignVerify() throws Exception {
		// Builds a self-signed v1 certificate and an attached CMS SignedData over the UTF-8 form
		// text, plus a second CMS with no signers.
		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		keys.initialize(2048);
		KeyPair pair = keys.generateKeyPair();
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate());
		X500Name name = new X500Name("CN=client");
		X509CertificateHolder holder = new JcaX509v1CertificateBuilder(name, BigInteger.ONE, new Date(0), new Date(4102444800000L), name, pair.getPublic()).build(signer);
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build()).build(signer, holder));
		String crt = "crtdata=" + Base64Helper.of().encode(holder.getEncoded());
		CMSProcessableByteArray content = new CMSProcessableByteArray("表单内容".getBytes("UTF-8"));
		String cms = Base64Helper.of().encode(generator.generate(content, true).getEncoded());
		String unsigned = Base64Helper.of().encode(new CMSSignedDataGenerator().generate(content, true).getEncoded());
		// certType=client checks the CMS against the given signdata and certificate; changed text
		// or a CMS without signers must fail.
		assertTrue(call("action=rest_sign_verify", "certType=client", "signdata=表单内容", "signeddata=" + cms, crt).getBooleanValue("result"));
		assertFalse(call("action=rest_sign_verify", "certType=client", "signdata=表单内容2", "signeddata=" + cms, crt).getBooleanValue("result"));
		assertFalse(call("action=rest_sign_verify", "certType=client", "signdata=表单内容", "signeddata=" + unsigned, crt).getBooleanValue("result"));
		JSONObject ret = call("action=rest_sign", "keysn=K001", "usercode=U001", "password=111111", "signsn=SEAL-0002", "signdata=合同");
		// For html2sign the signed text is sent encoded with TABLE and TABLE is given as signsn,
		// so the server decodes it before verifying.
		String html2 = Base64Helper.of(TABLE).encode("合同".getBytes("UTF-8"));
		assertTrue(call("action=rest_sign_verify", "certType=server", "keysn=K001", "html2sign=true", "isUTF8=true", "signsn=" + TABLE, "signdata=" + html2,
				"signeddata=" + ret.getJSONArray("signeddata").getString(0), "crtdata=" + ret.getJSONObject("certinfo").getString("crtdata")).getBooleanValue("result"));
		// The same call without isUTF8 is expected to fail.
		assertFalse(call("action=rest_sign_verify", "certType=server", "keysn=K001", "html2sign=true", "signsn=" + TABLE, "signdata=" + html2,
				"signeddata=" + ret.getJSONArray("signeddata").getString(0), "crtdata=" + ret.getJSONObject("certinfo").getString("crtdata")).getBooleanValue("result"));
	}

	@Test
	public void smsCodeIsSentCheckedAndPhoneRead() throws Exception {
		assertTrue(call("action=rest_sms_applySMSCode", "keysn=K001").getBooleanValue("result"));
		String code = null;
		// The code is read from the log the stub writes under target/signature-server, and the
		// last matching line wins. The trailing space in the match keeps a line for keysn=K0010
		// from matching.
		for (String line : Files.readAllLines(Paths.get("target/signature-server/sms.log"))) {
			if (line.contains("keysn=K001 ")) {
				code = line.substring(line.indexOf("code=") + 5);
			}
		}
		// A prefixed code must be rejected before the real one is accepted.
		assertFalse(call("action=rest_sms_checkSMSCode", "keysn=K001", "verifyCode=x" + code).getBooleanValue("result"));
		assertTrue(call("action=rest_sms_checkSMSCode", "keysn=K001", "verifyCode=" + code).getBooleanValue("result"));
		assertEquals("13800000001", call("action=rest_sms_telphone", "keysn=K001").getString("phone"));
		// K002 is expected to fail both the phone lookup and the request for a code.
		assertFalse(call("action=rest_sms_telphone", "keysn=K002").getBooleanValue("result"));
		assertFalse(call("action=rest_sms_applySMSCode", "keysn=K002").getBooleanValue("result"));
	}

	@Test
	public void pwdSaveTimeAndLogs() throws Exception {
		JSONObject ret = call("action=rest_signature_getPwdSaveTime");
		assertTrue(ret.getBooleanValue("result"));
		assertEquals("s1800", ret.getString("pwdTime"));
		// The log text must reach the server's log file intact in UTF-8.
		assertTrue(call("action=rest_signature_saveLog", "loginfo={\"KEYSN\":\"K001\",\"LOGINFO\":\"盖章 DOC-LOG\"}").getBooleanValue("result"));
		assertTrue(new String(Files.readAllBytes(Paths.get("target/signature-server/savelog.log")), "UTF-8").contains("盖章 DOC-LOG"));
	}

	@Test
	public void gmSealsLoadAndDamagedSealIsRefused() throws Exception {
		// sealTag=GM selects only the GM seal; GM,PT adds the two PT seals for three in all.
		JSONArray seals = call("action=rest_key_load", "keysn=K001", "usercode=U001", "sealTag=GM").getJSONArray("seals");
		assertEquals(1, seals.size());
		assertEquals("GM", seals.getJSONObject(0).getString("sealTag"));
		assertEquals(64, image(seals.getJSONObject(0).getString("imgdata")).getWidth());
		assertEquals(3, call("action=rest_key_load", "keysn=K001", "usercode=U001", "sealTag=GM,PT").getJSONArray("seals").size());
		// K002's GM seal is expected to be refused with the gm-suffixed error code.
		JSONObject ret = call("action=rest_key_load", "keysn=K002", "usercode=U002", "sealTag=GM");
		assertFalse(ret.getBooleanValue("result"));
		assertEquals("30001@gm", ret.getString("errcode"));
	}

	@Test
	public void gmSignatureCarriesSm2CertInfo() throws Exception {
		JSONObject ret = call("action=rest_sign", "keysn=K001", "usercode=U001", "password=111111", "signsn=SEAL-GM-01", "signdata=hello", "sealTag=GM");
		assertTrue(ret.getBooleanValue("result"));
		// The certificate info reports the algorithm as a dotted OID string.
		assertEquals("1.2.156.10197.1.501", ret.getJSONObject("certinfo").getString("algName"));
	}

	@Test
	public void serverDownAnswersFalseAndSm2StillVerifiesLocally() throws Exception {
		// A GM signature and certificate are obtained while the server is up, and the DER
		// signature is also converted to its 64-byte raw form.
		JSONObject gm = call("action=rest_sign", "keysn=K001", "usercode=U001", "password=111111", "signsn=SEAL-GM-01", "signdata=hello", "sealTag=GM");
		String crt = gm.getJSONObject("certinfo").getString("crtdata");
		byte[] der = Base64Helper.of().decode(gm.getJSONArray("signeddata").getString(0));
		byte[] raw = new VerifyBeforeSign().sigDataAns1To64bit(der);
		// From here on, every action that needs the server must answer result false rather than
		// throw.
		stub.stop();
		try {
			for (String action : new String[] { "rest_key_load", "rest_key_verify", "rest_key_modify", "rest_key_getTimeStamp", "rest_sign", "rest_sms_applySMSCode",
					"rest_sms_checkSMSCode", "rest_sms_telphone", "rest_signature_getPwdSaveTime" }) {
				// Every action gets the same parameter set, and the action name labels any failing
				// assertion.
				assertFalse(action, call("action=" + action, "keysn=K001", "usercode=U001", "password=111111", "signdata=hello").getBooleanValue("result"));
			}
			assertFalse(call("action=rest_signature_saveLog", "loginfo={\"KEYSN\":\"K001\"}").getBooleanValue("result"));
			// The SM2 signature, in both DER and raw form, still verifies without the server and
			// still rejects changed text.
			for (byte[] signature : new byte[][] { der, raw }) {
				assertTrue(call("action=rest_sign_verify", "certType=server", "keysn=K001", "signdata=hello", "signeddata=" + Base64Helper.of().encode(signature), "crtdata=" + crt).getBooleanValue("result"));
				assertFalse(call("action=rest_sign_verify", "certType=server", "keysn=K001", "signdata=hellx", "signeddata=" + Base64Helper.of().encode(signature), "crtdata=" + crt).getBooleanValue("result"));
			}
		} finally {
			// A new stub replaces the stopped one, so later tests find a running server even if an
			// assertion above failed.
			stub = new SignatureServerStub(new File("stubs"));
			stub.start();
		}
	}

	@Test
	public void formSignatureCheck() throws Exception {
		// Two protected fields; the value <b> checks that reported changes come back HTML-escaped.
		String fields = "[{\"field\":\"amount\",\"desc\":\"金额\",\"value\":\"100\"},{\"field\":\"name\",\"desc\":\"名称\",\"value\":\"<b>\"}]";
		// The hash of the field JSON is signed. The record carries signMeta as a JSON string, the
		// seal with its TABLE-prefixed image, and protectedData.
		JSONObject signed = call("action=rest_sign", "keysn=K001", "usercode=U001", "password=111111", "signsn=OFFICIAL", "signdata=" + SignatureUtils.getHash(fields));
		JSONObject signMeta = new JSONObject();
		signMeta.put("signeddata", signed.getJSONArray("signeddata").getString(0));
		signMeta.put("certinfo", signed.getJSONObject("certinfo"));
		JSONObject seal = new JSONObject();
		seal.put("signsn", TABLE);
		seal.put("imgdata", TABLE + Base64Helper.of(TABLE).encode(png("official.png")));
		JSONObject record = new JSONObject();
		record.put("documentid", "FORM-1");
		record.put("certType", "server");
		record.put("signMeta", signMeta.toJSONString());
		record.put("seal", seal);
		record.put("protectedData", fields);
		String signData = Base64Helper.of().encode(record.toJSONString().getBytes("UTF-8"));

		// signVerify takes the Base64 record and the current field JSON.
		JSONObject ret = JSON.parseObject(SignCheckManager.getInstance().signVerify(signData, fields));
		assertTrue(ret.getBooleanValue("result"));
		assertFalse(ret.getBooleanValue("isModified"));
		assertEquals("FORM-1", ret.getString("documentId"));
		// The reply gives the seal image back in standard Base64.
		assertEquals(Base64Helper.of().encode(png("official.png")), ret.getJSONObject("signatureImgData").getString("imgdata"));

		// Changing name's value to <i> fails verification and lists the change by its desc, with
		// the old and new values escaped.
		ret = JSON.parseObject(SignCheckManager.getInstance().signVerify(signData, fields.replace("<b>", "<i>")));
		assertFalse(ret.getBooleanValue("result"));
		assertTrue(ret.getBooleanValue("isModified"));
		assertEquals("[\"名称由:&lt;b&gt;改变为:&lt;i&gt;\"]", ret.getString("modifiedData"));

		// Text that is not a Base64 JSON record answers errcode -998.
		assertEquals("-998", JSON.parseObject(SignCheckManager.getInstance().signVerify("not a record", fields)).getString("errcode"));

		// An empty field list also verifies when the hash of the empty string is what was signed.
		signMeta.put("signeddata", call("action=rest_sign", "keysn=K001", "usercode=U001", "password=111111", "signsn=OFFICIAL", "signdata=" + SignatureUtils.getHash(""))
				.getJSONArray("signeddata").getString(0));
		record.put("signMeta", signMeta.toJSONString());
		record.put("protectedData", "");
		signData = Base64Helper.of().encode(record.toJSONString().getBytes("UTF-8"));
		assertTrue(JSON.parseObject(SignCheckManager.getInstance().signVerify(signData, "")).getBooleanValue("result"));
	}

	@Test
	public void sealImageGetsSigningDate() throws Exception {
		String imgdata = Base64Helper.of().encode(png("official.png"));
		// Template with two %s slots, the image extension and dateTime.isCheck; the other fields
		// fix the font, colour, format and position.
		String data = "{\"keysn\":\"K001\",\"timestamp\":{\"time\":1798070400000},\"position\":{\"body\":{\"marginLeft\":\"120px\",\"marginTop\":\"-8.5px\"}},"
				+ "\"seal\":{\"signname\":\"单位公章\",\"signsn\":\"OFFICIAL\",\"imgext\":\"%s\",\"width\":4.0,\"height\":4.0,\"imgdata\":\"" + imgdata + "\"},"
				+ "\"dateTime\":{\"isCheck\":%s,\"fontDate\":{\"fontFamily\":\"DejaVu Sans\",\"fontSize\":16,\"fontColor\":\"#00f\",\"fontFormat\":\"yyyy-MM-dd\","
				+ "\"fontPosition\":[\"center\",\"bottom\",\"inside\"]}}}";
		// With isCheck true the date is drawn onto the seal. The image keeps its 151-pixel width,
		// and the scan below must find a strongly blue pixel, matching fontColor #00f.
		JSONObject ret = JSON.parseObject(new Html5Signature2ImgDate(Base64Helper.of().encode(String.format(data, ".png", "true").getBytes("UTF-8"))).doExecute());
		BufferedImage dated = image(ret.getJSONObject("seal").getString("imgdata"));
		assertEquals(151, dated.getWidth());
		boolean blue = false;
		for (int y = 0; y < dated.getHeight(); y++) {
			for (int x = 0; x < dated.getWidth(); x++) {
				int rgb = dated.getRGB(x, y);
				// Blue channel above 200 with red and green both below 60.
				blue |= (rgb & 0xff) > 200 && (rgb >> 16 & 0xff) < 60 && (rgb >> 8 & 0xff) < 60;
			}
		}
		assertTrue(blue);
		// marginLeft and marginTop come back as the numbers x and y.
		assertEquals(120f, ret.getJSONObject("position").getFloatValue("x"), 0);
		assertEquals(-8.5f, ret.getJSONObject("position").getFloatValue("y"), 0);
		// A .jpg extension must still give a readable image of the same width.
		JSONObject jpg = JSON.parseObject(new Html5Signature2ImgDate(Base64Helper.of().encode(String.format(data, ".jpg", "true").getBytes("UTF-8"))).doExecute());
		assertEquals(151, image(jpg.getJSONObject("seal").getString("imgdata")).getWidth());
		Calendar may = Calendar.getInstance();
		may.set(2026, Calendar.MAY, 5);
		// A format ending in * yields the date written in Chinese numerals.
		assertEquals("二零二六年五月五日", Html5DateUtils.formatDate(may, "yyyy年MM月dd日*"));

		// With isCheck false the image comes back unchanged, width 4.0 becomes 40, and imgext
		// loses its dot.
		ret = JSON.parseObject(new Html5Signature2ImgDate(Base64Helper.of().encode(String.format(data, ".png", "false").getBytes("UTF-8"))).doExecute()).getJSONObject("seal");
		assertEquals(imgdata, ret.getString("imgdata"));
		assertEquals(40f, ret.getFloatValue("width"), 0);
		assertEquals("png", ret.getString("imgext"));
	}

	@Test
	public void configuredPasswordIsDecrypted() throws Exception {
		// Encrypts with the same AES mode and a 16-byte key, so passwordDecrypt has ciphertext
		// with a known plaintext.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes("UTF-8"), "AES"));
		String text = Base64Helper.of().encode(cipher.doFinal("口令secret".getBytes("UTF-8")));
		// With isPasswordEncrypt off, passwordDecrypt returns the text unchanged.
		assertEquals(text, SysEncrypt.passwordDecrypt(text, "0123456789abcdef"));
		// Reaches the private static properties of SignatureConf by reflection to switch
		// encryption on.
		Field field = SignatureConf.class.getDeclaredField("properties");
		field.setAccessible(true);
		Properties properties = (Properties) field.get(null);
		properties.setProperty("isPasswordEncrypt", "true");
		properties.setProperty("passwordEncryptKey", "0123456789abcdef");
		try {
			assertEquals("口令secret", SysEncrypt.passwordDecrypt(text, "0123456789abcdef"));
			// The one-argument form takes passwordEncryptKey from the properties.
			assertEquals("口令secret", SysEncrypt.passwordDecrypt(text));
		} finally {
			// Switches encryption off again for the other tests; the key is set to empty rather
			// than to any earlier value.
			properties.setProperty("isPasswordEncrypt", "false");
			properties.setProperty("passwordEncryptKey", "");
		}
	}
}
