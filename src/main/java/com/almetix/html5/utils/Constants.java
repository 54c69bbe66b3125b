/*
 * Shared string constants: charset names for signature data and key files, plus the delimiters
 * that split fields, key entries, a key from its value, and lines.
 */
package com.almetix.html5.utils;

/**
 * 常量
 * 
 */ 
public class Constants {
	/**HTML5签章数据ENCODE编码*/
	public static final String ENCODING_ISO_8859_1 = "ISO-8859-1";
	public static final String ENCODING_UTF_8 = "UTF-8";
	public static final String ENCODING_GBK = "GBK";

	/**证书文件编码*/
	public final static String KEYFILE_ENCODE = "GBK";
	public final static String ECYC = "Example Company";
	public final static String FIELD_SPLIT_PATTEN = "@_@";
	public final static String FIELD_KEY_SPLIT_PATTEN = ";";
	public final static String FIELD_KEY_EQUAL_PATTEN = "=";
	public final static String FIELD_LINE_BREAK_SPLIT_PATTEN = "\r\n";
}
