/*
 * Maps a pair of class and method names to another name, or to null.
 */
package com.alvero.config;

import com.alvero.annotations.Nullable;

public interface NameMapper {

    @Nullable
    String map(@Nullable String mappedClassName, @Nullable String mappedMethodName);

}
