/*
 * Abstract byte hasher: call update with the data, then digest to get the hash bytes.
 */
package com.almetix.server.service;

public abstract class KGMessageDigest {

	public abstract void update(byte[] data);

	public abstract byte[] digest();

}
