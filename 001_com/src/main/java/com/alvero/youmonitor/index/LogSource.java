/*
 * Contract for a log offering a string id and an input stream.
 */
package com.alvero.youmonitor.index;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public interface LogSource {
    @NotNull
    String getId();

    @NotNull
    InputStream openStream();
}
