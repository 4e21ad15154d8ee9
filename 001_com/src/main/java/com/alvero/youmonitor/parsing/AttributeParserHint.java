/*
 * Names the JSON key that ObjectParser reads into an annotated Attribute or enum field, and is
 * kept at runtime for reflection.
 */
package com.alvero.youmonitor.parsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface AttributeParserHint {
    String value();
}
