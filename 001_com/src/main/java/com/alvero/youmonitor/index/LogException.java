/*
 * Unchecked exception that carries a message and no cause.
 */
package com.alvero.youmonitor.index;

import org.jetbrains.annotations.NotNull;

public class LogException extends RuntimeException {
    public LogException(@NotNull String message) {
        super(message);
    }
}
