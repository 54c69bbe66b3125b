/*
 * Renders bytes as lowercase hex, two digits per byte, e.g. {0x0A, -1} gives "0aff".
 */
package com.almetix.html5.utils;

public class HexHelper {

	public static String stringify(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
