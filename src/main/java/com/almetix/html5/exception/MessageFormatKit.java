/*
 * Formats a MessageFormat pattern with its arguments under a locale given as a string.
 */
package com.almetix.html5.exception;

import java.text.MessageFormat;
import java.util.Locale;

public class MessageFormatKit {

	/**
	 * 按语言（如zh_CN）格式化消息
	 */
	public static String format(String pattern, String locale, Object... objects) {
		// "zh_CN" becomes Locale("zh","CN") and "en" becomes Locale("en"); null gives an empty
		// language, the root locale.
		String[] parts = locale == null ? new String[] { "" } : locale.split("_");
		Locale loc = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		return new MessageFormat(pattern, loc).format(objects);
	}
}
