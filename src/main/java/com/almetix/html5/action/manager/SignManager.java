/*
 * Sends signing and verification requests to the configured signature server and turns the
 * returned certificate into a map of its fields. `sign` posts the text to sign and reads back the
 * signature and certificate. For SM2 certificates it reads the fields from the raw ASN.1
 * structure; for all others it uses the standard `X509Certificate` getters. `verify` first checks
 * SM2 signatures locally and asks the server only when there is no local pass. `isSm2` and
 * `byte2Certificate` are the helpers that both paths use to load the certificate and pick a
 * branch.
 */
package com.almetix.html5.action.manager;

import com.almetix.core.Base64Helper;
import com.almetix.core.DbStepHttp;
import com.almetix.gm.SM2;
import com.almetix.gm.VerifyBeforeSign;
import com.almetix.html5.conf.SignatureConf;
import com.almetix.html5.utils.HexHelper;
import com.almetix.html5.utils.msg.Ret;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SignManager {

	/**
	 * Created eagerly when the class loads, so every `getInstance` call returns this one shared
	 * object.
	 */
	private static SignManager signManager = new SignManager();

	public static SignManager getInstance() {
		return signManager;
	}

	/**
	 * Read once, when the class is initialised, so later configuration changes don't reach
	 * requests made through this class.
	 */
	private static final String url = SignatureConf.getiSignatureServerUrl();

	/**
	 * Returns a `Ret` holding `certinfo` and a one-element `signeddata` list on success. If the
	 * server call fails, it returns `result=false` with the server error in both `errcode` and
	 * `errmsg`.
	 */
	public Ret sign(String keysn, String signsn, String signcontext, String sealTag) throws Exception {
		Ret json = new Ret();
		DbStepHttp http = new DbStepHttp(url);
		http.set("OPTION", "SIGNCONTEXT");
		// The `LOCALE` field is sent only when the configuration has the
		// `iSignautreServer.language` key, spelled as it stands here.
		if (SignatureConf.containsKey("iSignautreServer.language")) {
			http.set("LOCALE", SignatureConf.get("iSignautreServer.language"));
		}
		// A context of the form `$ALG$data` is split at the second `$`, searched from index 2. For
		// example, `$SM3$hello` gives x=4, `ALG` becomes `$SM3` (leading `$` kept) and only
		// `hello` is Base64-encoded as `CERTTEXT`.
		if (signcontext.startsWith("$")) {
			int x = signcontext.indexOf("$", 2);
			String data = signcontext.substring(x + 1);
			http.set("CERTTEXT", Base64Helper.of().encode(data.getBytes("utf-8")));
			http.set("ALG", signcontext.substring(0, x));
		} else
			http.set("CERTTEXT", Base64Helper.of().encode(signcontext.getBytes("utf-8")));
		// The tag is matched without regard to case, so `gm` and `Gm` also ask the server for SM2.
		if (sealTag != null && "GM".equals(sealTag.toUpperCase())) {
			http.set("RSAORSM2", "SM2");
		}
		http.set("SIGNSN", signsn);
		http.set("KEYSN", keysn);
		if (!http.send()) {
			json.put("result", false);
			json.put("errcode", http.getError());
			json.put("errmsg", http.getError());
			return json;
		}
		String signresult = http.get("SIGNRESULT");
		String certcontext = http.get("CERTCONTEXT");
		Map<String, Object> certinfo = new HashMap<String, Object>();
		// This stream over the decoded certificate is read only in the SM2 branch. The certificate
		// is decoded a second time for `byte2Certificate`.
		ByteArrayInputStream bais = new ByteArrayInputStream(Base64Helper.of().decode(certcontext));
		Certificate cert = byte2Certificate(Base64Helper.of().decode(certcontext));
		if (isSm2(cert)) {
			ASN1InputStream certStream = new ASN1InputStream(bais);
			X509CertificateStructure certificate = new X509CertificateStructure(
					(ASN1Sequence) certStream.readObject());

			certinfo.put("algName", certificate.getSignatureAlgorithm().getAlgorithm().toString());
			certinfo.put("version", certificate.getVersion());
			certinfo.put("issuerDN", certificate.getIssuer().toString());
			certinfo.put("serialNumber", certificate.getSerialNumber().toString());
			certinfo.put("subjectDN", certificate.getSubject().toString());
			// BouncyCastle's `Time.getTime()` returns text like `20301231235959GMT+00:00`.
			// Stripping the suffix leaves `20301231235959`, which fits the pattern below; that
			// pattern then reads it in the JVM's default time zone.
			String endDate = certificate.getEndDate().getTime();
			endDate = endDate.replace("GMT+00:00", "");
			String startDate = certificate.getStartDate().getTime();
			startDate = startDate.replace("GMT+00:00", "");
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			Date end = format.parse(endDate);
			Date start = format.parse(startDate);
			certinfo.put("notAfter", end.getTime());
			certinfo.put("notBefore", start.getTime());
			// In this branch `crtdata` is stored as raw bytes, while the non-SM2 branch stores a
			// Base64 string.
			certinfo.put("crtdata", Base64Helper.of().decode(certcontext));// 转byte数组
			certinfo.put("pubkey", HexHelper.stringify(
					certificate.getSubjectPublicKeyInfo().getPublicKeyData().getEncoded()));
		} else {
			X509Certificate certificate = (X509Certificate) cert;
			certinfo.put("algName", certificate.getSigAlgName());
			certinfo.put("version", certificate.getVersion());
			certinfo.put("issuerDN", certificate.getIssuerDN().toString());
			certinfo.put("serialNumber", certificate.getSerialNumber().toString());
			certinfo.put("subjectDN", certificate.getSubjectDN().toString());
			certinfo.put("notAfter", certificate.getNotAfter().getTime());
			certinfo.put("notBefore", certificate.getNotBefore().getTime());
			certinfo.put("crtdata", Base64Helper.of().encode(certificate.getEncoded()));
			certinfo.put("pubkey", HexHelper.stringify(certificate.getPublicKey().getEncoded()));
		}

		json.put("certinfo", certinfo);
		List<String> arr = new ArrayList<String>();
		arr.add(signresult);
		json.put("signeddata", arr);
		return json;
	}

	/**
	 * Delegates with an empty `sealTag` and `keysn`.
	 */
	public Ret verify(String signdata, String signeddata, String cert) throws Exception {
		return verify(signdata, signeddata, cert, "", "");
	}

	public Ret verify(String signdata, String signeddata, String cert, String sealTag, String keysn) throws Exception {
		Ret ret = new Ret();
		// Form decoding turns `+` into a space, so spaces are turned back before the value is used
		// as Base64.
		signeddata = signeddata.replaceAll(" ", "+");

		DbStepHttp http = new DbStepHttp(url);
		http.set("OPTION", "VERIFYSIGNATURE");
		http.set("CERTTEXT", Base64Helper.of().encode(signdata.getBytes("utf-8")));
		http.set("SIGNEDDATA", signeddata);

		http.set("KEYSN", keysn);
		if (SignatureConf.containsKey("iSignautreServer.language")) {
			http.set("LOCALE", SignatureConf.get("iSignautreServer.language"));
		}
		String crtdata = null;
		// A value starting with `--` is treated as PEM. The first 27 and last 25 characters are
		// cut away, which are the lengths of the `-----BEGIN CERTIFICATE-----` and `-----END
		// CERTIFICATE-----` lines.
		if (cert.startsWith("--")) {
			crtdata = cert.substring(27, cert.length() - 25);
			crtdata = crtdata.replaceAll(" ", "+");
		} else {
			crtdata = cert.replaceAll(" ", "+");
		}
		http.set("CERTCONTEXT", crtdata);

		boolean result = false;
		ByteArrayInputStream bais = new ByteArrayInputStream(Base64Helper.of().decode(crtdata));
		Certificate certificate = byte2Certificate(Base64Helper.of().decode(crtdata));
		if (isSm2(certificate)) { // 验证国密 添加不需要锁验证国密
			http.set("RSAORSM2", "SM2");
			byte[] toSignData = signdata.getBytes("utf-8");
			byte[] signData = Base64Helper.of().decode(signeddata);
			// A raw SM2 signature is 64 bytes (r and s, 32 each). Any other length is taken as
			// ASN.1 and converted to that form first.
			if (signData.length != 64) {
				VerifyBeforeSign verifySign = new VerifyBeforeSign();
				signData = verifySign.sigDataAns1To64bit(Base64Helper.of().decode(signeddata));
			}
			ASN1InputStream certStream = new ASN1InputStream(bais);
			X509CertificateStructure c = new X509CertificateStructure((ASN1Sequence) certStream.readObject());

			byte[] byPuk = c.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();

			byte[] pk = new byte[64];

			// The public key bit string starts with a point-format byte, so copying from offset 1
			// takes the 64 bytes of X and Y. This expects an uncompressed key of at least 65
			// bytes.
			System.arraycopy(byPuk, 1, pk, 0, 64);

			SM2 sm2 = new SM2(true);

			result = sm2.Verify(toSignData, signData, pk);
			ret.put("result", result);
		}
		// Runs when the certificate is not SM2 or the local SM2 check failed. The server's answer
		// then overwrites any earlier `result`.
		if(!result){
			if (!http.send()) {
				ret.put("result", false);
			} else {
				ret.put("result", true);
			}
		}
		
		return ret;
	}

	/**
	 * Element 1 of the top-level certificate sequence is the signature `AlgorithmIdentifier`, and
	 * its first element is the OID. It returns true only for the two fixed OID values below.
	 */
	private boolean isSm2(Certificate certificate) throws CertificateException, IOException {
		ASN1InputStream asn1InputStream = new ASN1InputStream(certificate.getEncoded());
		ASN1Sequence sequence = (ASN1Sequence) asn1InputStream.readObject();
		asn1InputStream.close();

		DLSequence signAlgorithmObject = (DLSequence) sequence.getObjectAt(1);
		ASN1ObjectIdentifier object = (ASN1ObjectIdentifier) signAlgorithmObject.getObjectAt(0);
		if (object.toString().equals("1.2.156.10197.1.501") || object.toString().equals("1.2.156.10197.1.301")) {
			return true;
		}
		return false;
	}

	/**
	 * Parses DER or PEM X.509 bytes with a new BouncyCastle provider instance on each call.
	 */
	public Certificate byte2Certificate(byte[] cert) throws CertificateException {
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(cert);		
		CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509", new BouncyCastleProvider());
		Certificate certificate = certificatefactory.generateCertificate(byteArrayInputStream);
		return certificate;
	}
}
