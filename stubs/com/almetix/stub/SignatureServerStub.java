/*
 * Stand-in for the signature server (the maker's server can't be had here). It listens on the
 * address that JavaSign.properties gives (iSignautreServer.url, 127.0.0.1) and answers the wire
 * format of DbStepHttp: form-encoded fields in, form-encoded fields out, ERROR on failure. Keys,
 * users, passwords, phones, seals and settings come from stubs/signature-server.properties; RSA
 * and SM2 key pairs and certificates are made at start. SMS codes are written to its own log in
 * place of an SMS gateway; saved logs are appended to a log file (both under target/signature-server).
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=com.almetix.stub.SignatureServerStub -Dexec.classpathScope=test
 */
package com.almetix.stub;

import com.almetix.core.Base64Helper;
import com.almetix.core.DbStepHttp;
import com.almetix.html5.conf.SignatureConf;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class SignatureServerStub {
	private static final String SM3_WITH_SM2 = "1.2.156.10197.1.501";
	private static final long DAY = 24L * 3600 * 1000;

	private final Properties data = new Properties();
	private final File dir;
	private final File logDir = new File("target/signature-server");
	private final Map<String, KeyPair> rsaKeys = new HashMap<String, KeyPair>();
	private final Map<String, X509Certificate> rsaCerts = new HashMap<String, X509Certificate>();
	private final Map<String, KeyPair> sm2Keys = new HashMap<String, KeyPair>();
	private final Map<String, X509Certificate> sm2Certs = new HashMap<String, X509Certificate>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	public SignatureServerStub(File dir) throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		this.dir = dir;
		data.load(new InputStreamReader(new FileInputStream(new File(dir, "signature-server.properties")), "UTF-8"));
		logDir.mkdirs();
		for (String name : data.stringPropertyNames()) {
			if (name.startsWith("key.") && name.endsWith(".usercode")) {
				String keysn = name.substring(4, name.length() - 9);
				KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
				rsa.initialize(2048);
				rsaKeys.put(keysn, rsa.generateKeyPair());
				rsaCerts.put(keysn, certificate(keysn, rsaKeys.get(keysn), "SHA256withRSA"));
				KeyPairGenerator sm2 = KeyPairGenerator.getInstance("EC", "BC");
				sm2.initialize(new ECGenParameterSpec("sm2p256v1"));
				sm2Keys.put(keysn, sm2.generateKeyPair());
				sm2Certs.put(keysn, certificate(keysn, sm2Keys.get(keysn), "SM3withSM2"));
			}
		}
	}

	public static void main(String[] args) throws Exception {
		new SignatureServerStub(new File("stubs")).start();
		System.out.println("signature server stand-in at " + SignatureConf.getiSignatureServerUrl());
	}

	public void start() throws Exception {
		URL url = new URL(SignatureConf.getiSignatureServerUrl());
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext(url.getPath(), this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) {
		try {
			Map<String, String> req = DbStepHttp.decode(new String(DbStepHttp.readAll(exchange.getRequestBody()), "UTF-8"));
			Map<String, String> reply = new LinkedHashMap<String, String>();
			try {
				answer(req, reply);
			} catch (Exception e) {
				reply.clear();
				reply.put("ERROR", String.valueOf(e.getMessage()));
			}
			byte[] body = DbStepHttp.encode(reply).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			exchange.close();
		}
	}

	private void answer(Map<String, String> req, Map<String, String> reply) throws Exception {
		String option = String.valueOf(req.get("OPTION"));
		String keysn = req.containsKey("KEYSN") ? req.get("KEYSN") : req.get("VIRTUALKEYNUMBER");
		if ("GETSETTINGPWDTIME".equals(option)) {
			reply.put("PARAMVALUE", data.getProperty("setting.pwdtime"));
			reply.put("PARAMTYPE", data.getProperty("setting.pwdtime.enabled"));
		} else if ("CHECKSIGNBYALL".equals(option)) {
			reply.put("SERVERDATETIME", String.valueOf(System.currentTimeMillis()));
		} else if ("SAVELOG".equals(option)) {
			append("savelog.log", req.toString());
		} else if ("VERIFYSIGNATURE".equals(option)) {
			verify(req);
		} else {
			key(keysn, req.get("USERCODE"));
			if ("GETNETFILESIGNATURES".equals(option) || "GETSIGNATUREBYSM2".equals(option)) {
				boolean gm = "GETSIGNATUREBYSM2".equals(option);
				reply.put("USERINFO", keysn + "," + data.getProperty("key." + keysn + ".username") + ","
						+ data.getProperty("key." + keysn + ".orgname") + ",," + data.getProperty("key." + keysn + ".usercode"));
				reply.put("PHONE", data.getProperty("key." + keysn + ".phone", ""));
				String signname = req.get("SIGNATURENAME");
				StringBuilder sb = new StringBuilder();
				for (String seal : seals(keysn)) {
					if (gm != "GM".equals(data.getProperty("seal." + seal + ".type"))
							|| (signname != null && signname.length() > 0 && !signname.equals(data.getProperty("seal." + seal + ".name")))) {
						continue;
					}
					sb.append(sb.length() > 0 ? ";" : "").append(sealRecord(keysn, seal, gm));
				}
				reply.put("NETFILESIGNATURES", sb.toString());
			} else if ("COMPAREPASSWORD".equals(option)) {
				checkPassword(keysn, req.get("PASSWORD"));
			} else if ("MODIFYVIRTUALPASSWORD2".equals(option)) {
				checkPassword(keysn, req.get("PASSWORD"));
				data.setProperty("key." + keysn + ".password", req.get("NEWPWD"));
			} else if ("SIGNCONTEXT".equals(option)) {
				sign(keysn, req, reply);
			} else if ("GETSEALDATE".equals(option)) {
				StringBuilder sb = new StringBuilder();
				for (String seal : seals(keysn)) {
					sb.append(sb.length() > 0 ? "," : "").append(signsn(seal)).append(",")
							.append(data.getProperty("seal." + seal + ".name")).append(",").append(end(seal));
				}
				reply.put("SIGNMETA", sb.toString());
			} else if ("TELPHONEBYKEYSN".equals(option)) {
				reply.put("PHONE", phone(keysn));
			} else if ("APPLYSMSSERVICE".equals(option)) {
				String code = String.format("%06d", random.nextInt(1000000));
				smsCodes.put(keysn, code);
				append("sms.log", "SMS to " + phone(keysn) + " keysn=" + keysn + " code=" + code);
			} else if ("CHECKSMSSERVICE".equals(option)) {
				String code = smsCodes.get(keysn);
				if (code == null || !code.equals(req.get("VERIFYCODE"))) {
					throw new Exception("短信验证码错误");
				}
				smsCodes.remove(keysn);
			} else {
				throw new Exception("unknown OPTION " + option);
			}
		}
	}

	private void key(String keysn, String usercode) throws Exception {
		String own = data.getProperty("key." + keysn + ".usercode");
		if (own == null || (usercode != null && usercode.length() > 0 && !usercode.equals(own))) {
			throw new Exception("钥匙不存在: " + keysn);
		}
	}

	private void checkPassword(String keysn, String password) throws Exception {
		if (!data.getProperty("key." + keysn + ".password").equals(password)) {
			throw new Exception("密码错误");
		}
	}

	private String phone(String keysn) throws Exception {
		String phone = data.getProperty("key." + keysn + ".phone");
		if (phone == null || phone.length() == 0) {
			throw new Exception("手机号不存在");
		}
		return phone;
	}

	private String[] seals(String keysn) {
		return data.getProperty("key." + keysn + ".seals", "").split(",");
	}

	private String signsn(String seal) {
		return data.getProperty("seal." + seal + ".signsn", seal);
	}

	private String end(String seal) {
		return data.getProperty("seal." + seal + ".end", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365 * DAY)));
	}

	private String sealRecord(String keysn, String seal, boolean gm) throws Exception {
		byte[] image = Files.readAllBytes(new File(dir, data.getProperty("seal." + seal + ".image")).toPath());
		java.awt.image.BufferedImage bi = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image));
		String signsn = signsn(seal);
		String imagedata;
		if (gm) {
			imagedata = Base64Helper.of().encode(gmSeal(keysn, seal, image, bi.getWidth(), bi.getHeight()));
		} else if (Boolean.parseBoolean(data.getProperty("seal." + seal + ".keyed"))) {
			imagedata = signsn + Base64Helper.of(signsn).encode(image);
		} else {
			imagedata = Base64Helper.of().encode(image);
		}
		return signsn + "," + data.getProperty("seal." + seal + ".name") + ",.png," + bi.getWidth() + "," + bi.getHeight() + ","
				+ imagedata + "," + (gm ? "GM" : "PT") + "," + data.getProperty("seal." + seal + ".start", "") + "," + end(seal);
	}

	/**
	 * SES_Seal: SEQUENCE { sealInfo, SEQUENCE { cert, signAlg, signature over DER(SEQUENCE { sealInfo, cert, signAlg }) } }
	 */
	private byte[] gmSeal(String keysn, String seal, byte[] image, int width, int height) throws Exception {
		SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
		utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		long now = System.currentTimeMillis();
		DEROctetString cert = new DEROctetString(sm2Certs.get(keysn).getEncoded());
		ASN1EncodableVector property = new ASN1EncodableVector();
		property.add(new ASN1Integer(1));
		property.add(new DERUTF8String(data.getProperty("seal." + seal + ".name")));
		property.add(new DERSequence(cert));
		property.add(new DERUTCTime(utc.format(new Date(now))));
		property.add(new DERUTCTime(utc.format(new Date(now - DAY))));
		property.add(new DERUTCTime(utc.format(new Date(now + 365 * DAY))));
		ASN1EncodableVector picture = new ASN1EncodableVector();
		picture.add(new DERIA5String("png"));
		picture.add(new DEROctetString(image));
		picture.add(new ASN1Integer(width));
		picture.add(new ASN1Integer(height));
		ASN1EncodableVector header = new ASN1EncodableVector();
		header.add(new DERIA5String("ES"));
		header.add(new ASN1Integer(4));
		ASN1EncodableVector info = new ASN1EncodableVector();
		info.add(new DERSequence(header));
		info.add(new DERIA5String(signsn(seal)));
		info.add(new DERSequence(property));
		info.add(new DERSequence(picture));
		DERSequence sealInfo = new DERSequence(info);
		ASN1ObjectIdentifier alg = new ASN1ObjectIdentifier(SM3_WITH_SM2);
		Signature signer = Signature.getInstance("SM3withSM2", "BC");
		signer.initSign(sm2Keys.get(keysn).getPrivate());
		signer.update(new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] { sealInfo, cert, alg }).getEncoded());
		byte[] signature = signer.sign();
		if (Boolean.parseBoolean(data.getProperty("seal." + seal + ".damaged"))) {
			signature[signature.length - 1] ^= 1;
		}
		return new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] { sealInfo,
				new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] { cert, alg, new DERBitString(signature) }) }).getEncoded();
	}

	private void sign(String keysn, Map<String, String> req, Map<String, String> reply) throws Exception {
		byte[] text = Base64Helper.of().decode(req.get("CERTTEXT"));
		boolean sm2 = "SM2".equals(req.get("RSAORSM2"));
		String alg = req.get("ALG") == null ? "SHA1" : req.get("ALG").replace("$", "");
		Signature signer = Signature.getInstance(sm2 ? "SM3withSM2" : alg + "withRSA", "BC");
		signer.initSign((sm2 ? sm2Keys : rsaKeys).get(keysn).getPrivate());
		signer.update(text);
		reply.put("SIGNRESULT", Base64Helper.of().encode(signer.sign()));
		reply.put("CERTCONTEXT", Base64Helper.of().encode((sm2 ? sm2Certs : rsaCerts).get(keysn).getEncoded()));
	}

	private void verify(Map<String, String> req) throws Exception {
		byte[] text = Base64Helper.of().decode(req.get("CERTTEXT"));
		byte[] signature = Base64Helper.of().decode(req.get("SIGNEDDATA"));
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509", "BC")
				.generateCertificate(new java.io.ByteArrayInputStream(Base64Helper.of().decode(req.get("CERTCONTEXT"))));
		PublicKey key = cert.getPublicKey();
		boolean ok;
		if ("SM2".equals(req.get("RSAORSM2"))) {
			if (signature.length == 64) {
				signature = new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {
						new ASN1Integer(new BigInteger(1, java.util.Arrays.copyOfRange(signature, 0, 32))),
						new ASN1Integer(new BigInteger(1, java.util.Arrays.copyOfRange(signature, 32, 64))) }).getEncoded();
			}
			Signature verifier = Signature.getInstance("SM3withSM2", "BC");
			verifier.initVerify(key);
			verifier.update(text);
			ok = verifier.verify(signature);
		} else {
			// the digest algorithm is read from the signature's own DigestInfo
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
			cipher.init(Cipher.DECRYPT_MODE, key);
			DigestInfo info = DigestInfo.getInstance(cipher.doFinal(signature));
			String digest = new DefaultAlgorithmNameFinder().getAlgorithmName(info.getAlgorithmId().getAlgorithm()).replace("-", "");
			ok = MessageDigest.isEqual(info.getDigest(), MessageDigest.getInstance(digest, "BC").digest(text));
		}
		if (!ok) {
			throw new Exception("签名验证失败");
		}
	}

	private X509Certificate certificate(String keysn, KeyPair pair, String alg) throws Exception {
		long now = System.currentTimeMillis();
		X500Name name = new X500Name("CN=" + keysn + ",O=signature server stand-in");
		PrivateKey key = pair.getPrivate();
		return new JcaX509CertificateConverter().setProvider("BC").getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.valueOf(now), new Date(now - DAY), new Date(now + 3650 * DAY), name, pair.getPublic())
				.build(new JcaContentSignerBuilder(alg).setProvider("BC").build(key)));
	}

	private synchronized void append(String file, String line) throws Exception {
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(logDir, file), true), "UTF-8");
		w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + line + "\n");
		w.close();
	}
}
