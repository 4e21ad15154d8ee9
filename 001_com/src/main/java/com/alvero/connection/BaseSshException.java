/*
 * Checked exception carrying a message, an optional detail text such as collected tool output, and
 * an optional cause.
 */
package com.alvero.connection;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

public class BaseSshException extends Exception
{
    public final @Nullable2 String detail;
    /** {@link #detail} under the name the connection dialog reads. */
    public final @Nullable2 String details;

    public BaseSshException(@NotNull String message, @Nullable2 Throwable cause)
    {
        this(message, null, cause);
    }

    public BaseSshException(@NotNull String message, @Nullable2 String detail, @Nullable2 Throwable cause)
    {
        super(message, cause);
        this.detail = detail;
        // Both fields always hold the same value.
        this.details = detail;
    }
}
