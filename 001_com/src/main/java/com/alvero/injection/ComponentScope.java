/*
 * Custom javax.inject scope annotation, retained at runtime for reflection.
 */
package com.alvero.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ComponentScope {
}
