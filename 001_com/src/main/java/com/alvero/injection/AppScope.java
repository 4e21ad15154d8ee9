/*
 * Scope annotation for bindings that are created once per AppComponent and then reused.
 */
package com.alvero.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface AppScope {
}
