/*
 * Checks a DER-encoded certificate's validity period, and checks a seal's signature plus the
 * validity periods of its signer certificate and of the seal itself before signing. Every failed
 * check throws MessageException carrying a SignatureMck error code. verifySeal rebuilds the signed
 * bytes from the seal's parts. It then picks SM2 or SHA1withRSA by comparing the algorithm OID
 * against a fixed hex constant. It converts DER SM2 signatures to raw 64-byte form with
 * sigDataAns1To64bit. All time checks compare twelve-digit yyMMddHHmmss numbers.
 */
package com.almetix.gm;

import com.almetix.html5.exception.MessageException;
import com.almetix.html5.html2.SignatureMck;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

public class VerifyBeforeSign {
	 
	/**
	 * 验证证书
	 * @param certData	DER编码的证书
	 * @throws IOException
	 */
	public void verifyCert(byte[] certData) throws IOException{
		// The cast throws ClassCastException if the top-level DER element is not a SEQUENCE.
		ASN1Sequence x509CertificateStructureStream= (ASN1Sequence) new ASN1InputStream(certData).readObject();
		X509CertificateStructure x509certificateStructure = new X509CertificateStructure(x509CertificateStructureStream);
		if (x509certificateStructure != null) {
			//时间戳
			SimpleDateFormat sdf	= new SimpleDateFormat("yyMMddHHmmss");
			// The current local time is read as a number such as 240615093000, so later range
			// checks are plain numeric comparisons ordered from year down to second.
			long date	= Long.parseLong(sdf.format(new Date()));
			//证书有效期起始时间
			long startDate = Long.parseLong(x509certificateStructure.getStartDate().getTime().substring(2, 14));
			//证书有效期结束时间
			long endDate	= Long.parseLong(x509certificateStructure.getEndDate().getTime().substring(2, 14));
			
			// The certificate time strings are cut to characters 2 through 13 to match the
			// yyMMddHHmmss shape of the current time. A start after now or an end before now is
			// rejected.
			if(startDate > date || endDate < date)
				throw new MessageException(SignatureMck.GM_SIGNCERT_VALIDITY_ERROR);
		}
	}
	/**
	 * 在生成签章之前验证签章
	 * @param sealData	签章数据
	 * @throws IOException
	 */
	public void verifySeal(byte[] sealData) throws IOException {
		ASN1InputStream sealStream = new ASN1InputStream(sealData);
		// Element 0 of the seal is the seal info. Element 1 holds, in order, the signer
		// certificate, the algorithm OID and the signature.
		ASN1Sequence seals  = (ASN1Sequence) sealStream.readObject();  
		//从签章数据中，获取到签名算法  SM2或RSA
		ASN1Sequence eseal = (ASN1Sequence)seals.getObjectAt(1);
		ASN1ObjectIdentifier allgorithm  = (ASN1ObjectIdentifier)eseal.getObjectAt(1);     // 签名算法2A811CCF55 01 83 75 SM2
		//标识是RSA还是SM2 ，辨别方法为获取签名算法的最后8Byte 
		byte[] signAlgid = allgorithm.getEncoded();
		// Dropping the first four hex characters removes the two DER tag and length bytes, leaving
		// only the OID content bytes to compare.
		String signAlgIdentify = Hex.toHexString(signAlgid).substring(4);
		//是否为SM2
		boolean isSM2 = signAlgIdentify.equals("2A811CCF55018375".toLowerCase());  
		
		// 总签名部分
		ASN1Sequence sealInfo = (ASN1Sequence) seals.getObjectAt(0);
		// 构建签名基本数据
		ASN1EncodableVector tosign = new ASN1EncodableVector();
		// The order seal info, certificate, algorithm defines the signed bytes; changing it
		// changes the DER encoding and makes every verification fail.
		tosign.add(sealInfo);

		tosign.add((DEROctetString) eseal.getObjectAt(0));// 签章者证书
		tosign.add(allgorithm);
		// 新的签名基本数据
		DERSequence newtosign = new DERSequence(tosign);
		//待验签原文
		byte[] content  = newtosign.getEncoded(); 
		
		//获取签章中的证书  
		byte[] certByte = ((DEROctetString) eseal.getObjectAt(0)).getOctets(); 
		ASN1InputStream certStream = new ASN1InputStream(certByte);
		X509CertificateStructure cs = new X509CertificateStructure((ASN1Sequence) certStream.readObject());
		//获取SM2/RSA-1 签名
		DERBitString signStream	= (DERBitString) eseal.getObjectAt(2);
		//非64byte的SM2签名数据  ans1
		byte[] sig = signStream.getBytes();
		// The SM2 verifier takes raw 64-byte r||s, so any other length is parsed as a DER SEQUENCE
		// of two INTEGERs.
		if(isSM2 && sig.length != 64){
			sig = sigDataAns1To64bit(sig);
		}
		
		boolean success = false;
		if(isSM2){
			//SM2证书， 最后64byte为公钥
			byte[] pubByte = cs.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
			byte[] bpubkey = new byte[64]; 
			// This skips the first byte of the key bit string and keeps the 64 bytes after it.
			System.arraycopy(pubByte, 1, bpubkey, 0, 64); 
			
			SM2 sm2 = new SM2(true);
			success = sm2.Verify(content, sig, bpubkey); 
		}
		else{
			try {
				CertificateFactory factory = CertificateFactory.getInstance("X.509");
	            X509Certificate x509Certificate = (X509Certificate)factory.generateCertificate(new ByteArrayInputStream(certByte));
	            PublicKey publicKey = x509Certificate.getPublicKey();
	            // The RSA key comes from a standard X.509 parse of the same certificate bytes. Key
	            // or signature errors map to the same error code as a false verify result.
	            Signature rsaSignature = Signature.getInstance("SHA1withRSA",new BouncyCastleProvider());
	            rsaSignature.initVerify(publicKey);
	            rsaSignature.update(content);
	            success = rsaSignature.verify(sig);
			} catch (InvalidKeyException e) {
				throw new MessageException(SignatureMck.GM_DATA_VERIFY_ERROR);
			} catch (GeneralSecurityException e) {
				throw new MessageException(SignatureMck.GM_DATA_VERIFY_ERROR);
			}
		}
		
		if(!success){
			throw new MessageException(SignatureMck.GM_DATA_VERIFY_ERROR);
		}
		
		// 证书起始时间
		long startDate	= Long.parseLong(cs.getStartDate().getTime().substring(2, 14));
		// 证书截止时间
		long endDate	= Long.parseLong(cs.getEndDate().getTime().substring(2, 14));
		
		SimpleDateFormat sdf	= new SimpleDateFormat("yyMMddHHmmss");
		long date	= Long.parseLong(sdf.format(new Date()));
		
		// The certificate period is checked only after the signature passes, and with a different
		// error code than verifyCert uses.
		if(startDate > date || endDate < date)
			throw new MessageException(SignatureMck.GM_CERT_VALIDITY_ERROR);
		
		
		// 获取签章属性中的有效期时间
		ASN1Sequence pro = (ASN1Sequence) sealInfo.getObjectAt(2);
		
		String beginDate = ((ASN1UTCTime) pro.getObjectAt(4)).toString();// 获得印章开始
		// The last character is cut off the time string and the remaining digits are parsed as a
		// number.
		Long start = Long.parseLong(beginDate.substring(0, beginDate.length() - 1));
		String endtDate	= ((ASN1UTCTime) pro.getObjectAt(5)).toString(); // 获得印章结束
		Long end = Long.parseLong(endtDate.substring(0, endtDate.length() - 1));
		
		// The current time is read again here, just before the seal-period check.
		date = Long.parseLong(sdf.format(new Date()));
		// 获取印章有效期
		if (start > date || end < date) {
			throw new MessageException(SignatureMck.GM_SIGN_VALIDITY_ERROR);
		} 
	}
	/**
	 * SM2非64byte签名数据转为64byte
	 * @param sigData	ASN.1编码的签名数据
	 * @return 64byte的r||s签名数据
	 * @throws IOException 
	 */
	public byte[] sigDataAns1To64bit(byte[] sigData) throws IOException{
		// The SM2 signature is DER SEQUENCE { r, s }.
		ASN1Sequence sig = ASN1Sequence.getInstance(sigData);
        ASN1Integer r = (ASN1Integer)sig.getObjectAt(0);
        ASN1Integer s = (ASN1Integer)sig.getObjectAt(1);
        //使用BigInteger toByteArray方法处理r，s byte[]
        byte[] rbyte = r.getValue().toByteArray();
        byte[] sbyte = s.getValue().toByteArray();
        
        byte[] buff = new byte[64];
        // 右对齐拷贝，去掉符号位前导0，不足32byte时高位补0
        int len = Math.min(rbyte.length, 32);
        // For example, a 33-byte r with a leading zero sign byte copies bytes 1 to 32 into
        // buff[0..32). A 31-byte r lands in buff[1..32), so buff[0] stays zero.
        System.arraycopy(rbyte, rbyte.length - len, buff, 32 - len, len);
        
        len = Math.min(sbyte.length, 32);
        System.arraycopy(sbyte, sbyte.length - len, buff, 64 - len, len);
        
        return buff;
	}
	
}
