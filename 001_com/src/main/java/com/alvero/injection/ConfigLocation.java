/*
 * Qualifier that separates bindings of the same type, such as File, by the kind of path they stand
 * for.
 */
package com.alvero.injection;

import com.alvero.annotations.NotNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigLocation {


    /**
     * Dagger compares qualifiers by value, so each PathKind forms its own binding key.
     */
    @NotNull
    PathKind location();


    enum PathKind { APP_HOME, COMMAND_LINE_ARGS, CONFIG_DIR }

}
