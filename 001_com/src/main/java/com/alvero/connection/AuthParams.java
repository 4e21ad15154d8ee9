package com.alvero.connection;

import com.alvero.annotations.NotNull;

/**
 * User name plus credentials for an SSH hop. copy() returns a new instance.
 */
public interface AuthParams
{
    @NotNull String getUser();

    void setUser(@NotNull String user);

    @NotNull AuthParams copy();

    /** These parameters themselves (broker/wizard/ConnectionForm reads the config's parameters through it). */
    default @NotNull AuthParams getValue() { return this; }
}
