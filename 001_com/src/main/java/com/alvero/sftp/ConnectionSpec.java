/*
 * Pairs an Endpoint with the Credentials used for it, in a mutable holder whose two fields Gson
 * maps to the JSON keys hostPort and authParams.
 */
package com.alvero.sftp;

import com.google.gson.annotations.SerializedName;
import com.alvero.remote2.Credentials;
import com.alvero.remote2.Endpoint;

import org.jetbrains.annotations.NotNull;

public class ConnectionSpec {
    @SerializedName("hostPort")
    @NotNull
    private Endpoint hostPort;

    @SerializedName("authParams")
    @NotNull
    private Credentials authParams;

    /**
     * Both references are stored as passed, so later changes made through the caller's Credentials
     * object show up in getAuthParams.
     */
    public ConnectionSpec(@NotNull Endpoint hostPort, @NotNull Credentials authParams) {
        this.hostPort = hostPort;
        this.authParams = authParams;
    }

    @NotNull
    public Endpoint getHostPort() {
        Endpoint value = this.hostPort;
        return value;
    }

    public void setHostPort(@NotNull Endpoint hostPort) {
        this.hostPort = hostPort;
    }

    @NotNull
    public Credentials getAuthParams() {
        Credentials value = this.authParams;
        return value;
    }

    public void setAuthParams(@NotNull Credentials authParams) {
        this.authParams = authParams;
    }
}
