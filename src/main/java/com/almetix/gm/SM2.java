/*
 * Verifies an SM2 signature over data with Bouncy Castle's SM2Signer on the sm2p256v1 curve. The
 * public key arrives as 64 raw bytes of X and Y coordinates, and the signature in plain r||s form.
 * Any runtime failure, such as a short key array or a point not on the curve, yields false instead
 * of an exception.
 */
package com.almetix.gm;

import java.math.BigInteger;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;

/**
 * SM2验签（SM3withSM2，默认用户ID），签名为64字节r||s，公钥为64字节X||Y
 */
public class SM2 {
	private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");

	/**
	 * The flag is ignored; SM2Signer is created without an explicit user ID.
	 */
	public SM2(boolean useDefaultId) {
	}

	public boolean Verify(byte[] data, byte[] sign, byte[] pubkey) {
		try {
			ECDomainParameters domain = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());
			byte[] x = new byte[32];
			byte[] y = new byte[32];
			// Bytes 0–31 are X and bytes 32–63 are Y, each read as an unsigned big-endian integer.
			System.arraycopy(pubkey, 0, x, 0, 32);
			System.arraycopy(pubkey, 32, y, 0, 32);
			ECPublicKeyParameters key = new ECPublicKeyParameters(
					CURVE.getCurve().createPoint(new BigInteger(1, x), new BigInteger(1, y)), domain);
			// PlainDSAEncoding expects the 64-byte r||s form, so a DER-encoded signature does not
			// verify here.
			SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
			signer.init(false, key);
			signer.update(data, 0, data.length);
			return signer.verifySignature(sign);
		} catch (RuntimeException e) {
			return false;
		}
	}
}
