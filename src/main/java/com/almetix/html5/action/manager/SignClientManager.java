/*
 * Checks a CMS signature against a supplied certificate and expected text, returning result true
 * only when every signer verifies and the embedded content equals the expected source. Inputs
 * arrive as Base64 text, and any parse or verification exception becomes result false.
 */
package com.almetix.html5.action.manager;

import com.almetix.core.Base64Helper;
import com.almetix.html5.utils.msg.Ret;

import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collection;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SignClientManager extends SignManager{
	private static SignClientManager signClientManager = new SignClientManager();

	public static SignClientManager getClientInstance() {
		return signClientManager;
	}

	@Override
	public Ret verify(String signdata,String signed,String cert, String sealTag, String keysn) throws Exception{
		Ret ret = new Ret();
//清换+
		String signeddata = signed.replaceAll(" ", "+");
		String crtdata = null;
		// Text starting with dashes is treated as armored, and its first 27 and last 25 characters
		// are dropped before the Base64 body is decoded.
		if(cert.startsWith("--")){
			crtdata = cert.substring(27, cert.length()-25);
			crtdata = crtdata.replaceAll(" ", "+");
		}else{
			crtdata =cert.replaceAll(" ", "+");
		}
		
		String source = signdata;
		String encode = "UTF-8";
		// A "#charset#text" prefix picks the charset for the embedded content, e.g. "#GBK#abc"
		// gives encode GBK and source abc.
		if(signdata.startsWith("#")){
			int x = signdata.indexOf("#", 1);
			source = signdata.substring(x + 1);
			encode = signdata.substring(1, x);
		}
		Security.addProvider(new BouncyCastleProvider());
		try {
			byte[] b =  Base64Helper.of().decode(signeddata.getBytes());
			//parse signeddata
			CMSSignedData s = new CMSSignedData(b);
			String signatureValue =  new String((byte[])s.getSignedContent().getContent(), encode);
			//用crtdata证书验证每个签名者的签名值
			X509Certificate x509 = (X509Certificate) byte2Certificate(Base64Helper.of().decode(crtdata));
			SignerInformationVerifier verifier = new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(x509);
			Collection<SignerInformation> signers = s.getSignerInfos().getSigners();
			// Starting from isEmpty means a signature with no signers fails.
			boolean verified = !signers.isEmpty();
			for (SignerInformation signer : signers) {
				verified &= signer.verify(verifier);
			}
			if(verified && source.equals(signatureValue)){
				ret.put("result", true);
			}else{
				ret.put("result", false);
			}
		} catch (Exception e) {
			ret.put("result", false);
		}
		return ret;
	}

	public static SignManager getInstance(){
		return SignClientManager.getClientInstance();
	}
}
