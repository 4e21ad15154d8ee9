package com.alvero.clr;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marker annotation for types, retained in class files */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ProfilerMarker {}
