/*
 * Log sink that takes a message alone or with a throwable.
 */
package com.alvero.probes.youmonitor;

import org.jetbrains.annotations.NotNull;

public interface ILogWriter {
    void message(@NotNull String message);

    void message(@NotNull String message, @NotNull Throwable throwable);
}
