package com.alvero.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Scope of the API component: its scoped bindings are created once per ApiApp instance.
 */
@Retention(RetentionPolicy.RUNTIME)@Scope
public @interface ApiScope {}
