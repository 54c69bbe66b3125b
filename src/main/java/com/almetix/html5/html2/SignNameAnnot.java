/*
 * Runtime-visible field annotation giving a SignName's charset and Base64 mode; omitted members
 * default to AUTOUB and no Base64 step.
 */
package com.almetix.html5.html2;

import com.almetix.html5.utils.EncodeType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD})
public @interface SignNameAnnot {

	public EncodeType type() default EncodeType.AUTOUB;
	public Base64Type base64() default Base64Type.NULL;
}
