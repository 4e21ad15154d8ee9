/*
 * Opens resources through the runtime class's getResourceAsStream, so relative paths resolve
 * against that class's package and a missing resource yields null.
 */
package com.alvero.resource;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UiContext implements ResourceLoader
{
    @Override
    @Nullable
    public InputStream openStream(@NotNull String path)
    {
        return getClass().getResourceAsStream(path);
    }
}
