/*
 * Abstract result of an agent attach: the port and possibly null IP address to connect to, and
 * whether it failed and why.
 */
package com.alvero.connection;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

public abstract class AttachResult
{
    public abstract int getPort();

    public abstract @Nullable2 String getIpAddress();

    public abstract boolean hasError();

    public abstract @NotNull String getErrorMessage();
}
