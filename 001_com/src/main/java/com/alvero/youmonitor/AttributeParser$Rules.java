/*
 * Container annotation that @Repeatable requires; it collects repeated AttributeParser$Rule
 * entries and is also kept at runtime.
 */
package com.alvero.youmonitor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AttributeParser$Rules {
  AttributeParser$Rule[] value();

}
