/*
 * Runtime-retained annotation that pairs an attribute name with an Attribute subclass; because it
 * is repeatable, several pairs can be placed on one element.
 */
package com.alvero.youmonitor;

import com.alvero.youmonitor.attributes.Attribute;

import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@Repeatable(AttributeParser$Rules.class)
public @interface AttributeParser$Rule {
  String name();

  Class<? extends Attribute> type();

}
