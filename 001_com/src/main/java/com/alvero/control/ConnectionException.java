/*
 * Connection failure carrying a message, plus a separately stored cause that setCause sets and
 * getErrorCause reads back.
 */
package com.alvero.control;

import com.alvero.util2.FileAccessException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConnectionException extends FileAccessException {
    
    @Nullable
    private Throwable cause;
    
    public ConnectionException(@NotNull String message) {
        super(message);
        
        if (message == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    
    /**
     * Keeps the cause in its own field rather than the Throwable cause, and returns this so it can
     * be chained inside a throw statement.
     */
    @NotNull
    public ConnectionException setCause(@Nullable Throwable cause) {
        this.cause = cause;
        if (this == null) throw new IllegalStateException("Method must not return null");
        return this;
    }
    
    @Nullable
    public Throwable getErrorCause() {
        return cause;
    }
}
