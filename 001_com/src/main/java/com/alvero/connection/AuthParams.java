package com.alvero.connection;

import com.alvero.annotations.NotNull;

public interface AuthParams
{
    @NotNull String getUser();

    void setUser(@NotNull String user);

    @NotNull AuthParams copy();
}
