/*
 * Holds credentials made of a user name and a socket path, which Gson maps to and from the JSON
 * keys user and socketPath. The Credentials interface exposes them and lets the user change while
 * the socket path stays fixed.
 */
package com.alvero.sftp;

import com.google.gson.annotations.SerializedName;
import com.alvero.remote2.Credentials;

import org.jetbrains.annotations.NotNull;

public final class AgentAuthParams implements Credentials {
    @SerializedName("user")
    @NotNull
    private String user;

    @SerializedName("socketPath")
    @NotNull
    public final String socketPath;

    public AgentAuthParams(@NotNull String user, @NotNull String socketPath) {
        this.user = user;
        this.socketPath = socketPath;
    }

    @Override
    @NotNull
    public String getUser() {
        final String result = user;
        return result;
    }

    @Override
    public void setUser(@NotNull String user) {
        this.user = user;
    }

    @NotNull
    public AgentAuthParams copyAgentParams() {
        // Builds a new instance, so a later setUser on the copy leaves this object's user
        // unchanged.
        final AgentAuthParams result = new AgentAuthParams(user, socketPath);
        return result;
    }

    @NotNull
    @Override
    public Credentials copy() {
        final Credentials result = copyAgentParams();
        return result;
    }
}
