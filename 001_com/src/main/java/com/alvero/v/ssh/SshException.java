/*
 * Checked exception for SSH controller failures that carries the SshConfig in use; the
 * two-argument constructor passes a null cause.
 */
package com.alvero.v.ssh;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public class SshException extends Exception {
    @NotNull
    public final SshConfig config;

    public SshException(@NotNull SshConfig config, @NotNull String message, @Nullable Throwable cause) {
        super(message, cause);
        this.config = config;
    }

    public SshException(@NotNull SshConfig config, @NotNull String message) {
        this(
            config,
            message,
            null
        );
    }
}
