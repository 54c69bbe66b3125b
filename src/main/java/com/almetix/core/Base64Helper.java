/*
 * Translates between standard Base64 and Base64 written with a custom 65-character table,
 * character by character and by position. Encoding runs java.util.Base64 first, then swaps each
 * output character for the table character at the same index it has in STANDARD. Decoding maps
 * back the other way before calling the JDK decoder. Index 0 of every table is the padding
 * character.
 */
package com.almetix.core;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

/**
 * Base64编码，码表为65个字符：第一个是补位字符，其后是64个编码字符
 */
public class Base64Helper {
	private static final String STANDARD = "=ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private final String table;

	private Base64Helper(String table) {
		this.table = table;
	}

	public static Base64Helper of() {
		return new Base64Helper(STANDARD);
	}

	/**
	 * 不是65个互不相同字符的码表时用标准码表
	 */
	public static Base64Helper of(String table) {
		if (table == null || table.length() != 65) {
			return of();
		}
		for (int i = 0; i < 65; i++) {
			// indexOf finds the first occurrence, so any repeated character makes this differ from
			// i and falls back to the standard table.
			if (table.indexOf(table.charAt(i)) != i) {
				return of();
			}
		}
		return new Base64Helper(table);
	}

	public String encode(byte[] data) {
		String s = Base64.getEncoder().encodeToString(data);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			sb.append(table.charAt(STANDARD.indexOf(s.charAt(i))));
		}
		return sb.toString();
	}

	/**
	 * 不在码表中的字符（如换行）跳过
	 */
	public byte[] decode(String data) {
		StringBuilder sb = new StringBuilder(data.length());
		for (int i = 0; i < data.length(); i++) {
			int inx = table.indexOf(data.charAt(i));
			// Index 0 is the table's padding character and -1 means the character is not in the
			// table; both are dropped, and padding is rebuilt below.
			if (inx > 0) {
				sb.append(STANDARD.charAt(inx));
			}
		}
		// Restores '=' padding up to a multiple of 4, e.g. 6 kept characters get two.
		while (sb.length() % 4 != 0) {
			sb.append('=');
		}
		return Base64.getDecoder().decode(sb.toString());
	}

	public byte[] decode(byte[] data) {
		try {
			return decode(new String(data, "ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public String decode(String data, String charset) {
		try {
			return new String(decode(data), charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
