/*
 * Checked exception that carries a ConnectionSpec beside its message and optional cause, so
 * handlers can see which endpoint and credentials it concerns.
 */
package com.alvero.sftp;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SftpIOException extends Exception {
    @NotNull
    public final ConnectionSpec spec;

    public SftpIOException(@NotNull ConnectionSpec spec, @NotNull String message, @Nullable Throwable cause) {
        super(message, cause);
        this.spec = spec;
    }
}
