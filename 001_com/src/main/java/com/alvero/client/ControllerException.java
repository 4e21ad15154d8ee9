/*
 * Exception raised to the user with its cause stored in its own field rather than Throwable's, set
 * by the chaining withCause and read by getWrappedCause. Because ConnectionHelper.call throws it
 * without declaring it, it is unchecked.
 */
package com.alvero.client;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.util.IdeConnectionException;

public class ControllerException extends IdeConnectionException {

    @Nullable private Throwable cause;

    public ControllerException(@NotNull String message) {
        super(message);
    }

    @NotNull
    public ControllerException withCause(@Nullable Throwable cause) {
        this.cause = cause;
        return this;
    }

    @Nullable
    public Throwable getWrappedCause() {
        return cause;
    }
}
