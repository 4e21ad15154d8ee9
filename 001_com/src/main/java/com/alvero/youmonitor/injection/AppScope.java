/*
 * Scope annotation, kept at runtime, giving bindings one instance per AppComponent.
 */
package com.alvero.youmonitor.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface AppScope {
}
