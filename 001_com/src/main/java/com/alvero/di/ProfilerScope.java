/*
 * Runtime-retained javax.inject scope; bindings marked with it are reused within their scoped
 * component.
 */
package com.alvero.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ProfilerScope {}
