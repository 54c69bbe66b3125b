/*
 * Encoding choices: none, UTF-8, GBK, or automatic detection.
 */
package com.almetix.html5.utils;

public enum EncodeType {
	NULL,
	/** UTF8编码 */
	UTF8,
	/** GBK编码 */
	GBK,
	/** 自动识别 */
	AUTOUB;
}
