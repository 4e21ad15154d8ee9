package com.alvero.resource;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.io.InputStream;

/**
 * Provides access to resource data.
 */
public interface ResourceOpener {
    /**
     * Attempts to open input stream for the resource specified by name.
     *
     * @param resourceName the name of the resource to access
     * @return input stream with content of the requested resource, or {@code null} if resource with given name was not found
     */
    @Nullable2
    InputStream openResource(@NotNull String resourceName);
}
