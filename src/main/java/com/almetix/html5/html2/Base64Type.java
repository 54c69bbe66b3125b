/*
 * Decoding modes a SignNameAnnot can assign to a field's value.
 */
package com.almetix.html5.html2;

public enum Base64Type {
	NULL,BASE64_SIGNSN,BASE64,AUTO_BASE64_SIGNSN
}
