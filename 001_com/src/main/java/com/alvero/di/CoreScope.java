/*
 * Scope annotation, kept at run time, that marks the shared services of AppComponent.
 */
package com.alvero.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Retention(RetentionPolicy.RUNTIME)@Scope
public @interface CoreScope {}
