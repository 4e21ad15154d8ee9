/*
 * Holds the three settings an SSH controller is built from: host path options, the broker endpoint
 * and the authentication parameters. It is a mutable bean, and Gson serializes each exposed field
 * under the name given in its @SerializedName.
 */
package com.alvero.v.ssh;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.connection.AuthParams;
import com.alvero.connection.BrokerAddress;

public class SshConfig {
    @Expose
    @SerializedName("hostOptions")
    @NotNull
    private PathSettings hostOptions;

    @Expose
    @SerializedName("endPoint")
    @NotNull
    private BrokerAddress endPoint;

    @Expose
    @SerializedName("authParams")
    @NotNull
    private AuthParams authParams;

    public SshConfig(@NotNull PathSettings hostOptions, @NotNull BrokerAddress endPoint, @NotNull AuthParams authParams) {
        this.hostOptions = hostOptions;
        this.endPoint = endPoint;
        this.authParams = authParams;
    }

    @NotNull
    public BrokerAddress getEndPoint() {
        return endPoint;
    }

    /**
     * Returns the same object as getEndPoint, so setEndPoint also changes the tunnel address seen
     * by callers.
     */
    public BrokerAddress getTunnelAddress() { return getEndPoint(); }

    public void setEndPoint(@NotNull BrokerAddress endPoint) {
        this.endPoint = endPoint;
    }

    @NotNull
    public PathSettings getHostOptions() {
        return hostOptions;
    }

    public void setHostOptions(@NotNull PathSettings hostOptions) {
        this.hostOptions = hostOptions;
    }

    @NotNull
    public AuthParams getAuthParams() {
        return authParams;
    }

    public void setAuthParams(@NotNull AuthParams authParams) {
        this.authParams = authParams;
    }
}
