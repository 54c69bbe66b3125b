/*
 * A description kept at runtime and placed on fields, so reflection can read desc from each
 * annotated enum constant.
 */
package com.almetix.server.custom;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface KGImgAnnotation {
    /**
     * 枚举项的描述
     */
    String desc();
}
