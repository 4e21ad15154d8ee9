/*
 * Opens named resources via getResourceAsStream on the runtime class, so names without a leading
 * slash resolve against that class's package.
 */
package com.alvero.resource;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.io.InputStream;

/**
 * @see Class#getResourceAsStream(String)
 */
public class ClassResourceLoader implements ResourceOpener {
    @Override
    @Nullable2
    public InputStream openResource(@NotNull String resourceName) {
        return getClass().getResourceAsStream(resourceName);
    }
}
