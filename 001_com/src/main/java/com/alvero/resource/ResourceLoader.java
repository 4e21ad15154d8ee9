/*
 * Declares a single abstract operation that opens a resource stream by path; both default methods
 * are aliases that pass the path to openStream unchanged.
 */
package com.alvero.resource;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ResourceLoader
{
    @Nullable
    InputStream openStream(@NotNull String path);

    @Nullable
    default InputStream getResourceAsStream(@NotNull String path) {
        return openStream(path);
    }

    @Nullable
    default InputStream openResource(@NotNull String path) {
        return openStream(path);
    }
}
