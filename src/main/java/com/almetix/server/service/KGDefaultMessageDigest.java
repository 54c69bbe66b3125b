/*
 * Computes SHA-1 hashes by wrapping one java.security.MessageDigest: callers feed bytes with
 * update, then read the hash with digest.
 */
package com.almetix.server.service;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class KGDefaultMessageDigest extends KGMessageDigest{
	
	private MessageDigest messageDigest;

	public KGDefaultMessageDigest() {
		try {
			messageDigest = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
			// Turns the checked exception into an unchecked one, so construction never returns an
			// object without a digest.
			throw new RuntimeException(e);
		}
	}

	@Override
	public byte[] digest() {
		// MessageDigest.digest also resets the wrapped state, so the same object can start a new
		// hash afterwards.
		return messageDigest.digest();
	}

	@Override
	public void update(byte[] data) {
		messageDigest.update(data);
	}

}
