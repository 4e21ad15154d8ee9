/*
 * Creates a RuntimeException from a message, leaving the concrete type to implementations.
 */
package com.alvero.ag.args;

import com.alvero.annotations.NotNull;

public interface ExceptionFactory {
    @NotNull
    RuntimeException newException(@NotNull String message);
}
