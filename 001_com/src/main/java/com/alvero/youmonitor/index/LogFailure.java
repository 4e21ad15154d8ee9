/*
 * Unchecked exception built from a message alone, without a cause.
 */
package com.alvero.youmonitor.index;

import org.jetbrains.annotations.NotNull;

public class LogFailure extends RuntimeException {
    public LogFailure(@NotNull String message) {
        super(message);
    }
}
