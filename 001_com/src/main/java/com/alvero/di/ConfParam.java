/*
 * Qualifier, kept at run time, that separates the File and String[] bindings by the path kind
 * named in type().
 */
package com.alvero.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

import org.jetbrains.annotations.NotNull;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfParam {
    enum PathType {
        APP_HOME,COMMAND_LINE_ARGS, CONFIG_DIR
    }
    @NotNull PathType type();
}
