package com.alvero;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Source retention only: the marker is dropped at compile time and cannot be seen by reflection.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.SOURCE) // no need to preserve in .class
public @interface FieldMarker {}
