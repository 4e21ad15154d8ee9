/*
 * Holds the host, port and SOCKS flag of a manually entered proxy as one immutable value that Gson
 * reads and writes under the keys shown.
 */
package com.alvero.proxy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.connection.HostInfo;

public class ManualProxySettings {
    @Expose
    @SerializedName("address")
    @NotNull
    private final HostInfo hostInfo;

    @Expose
    @SerializedName("isSocks")
    private final boolean socks;

    /**
     * Gson builds instances through this no-arg constructor, so keys missing from the JSON leave
     * an empty host, port 0 and no SOCKS.
     */
    ManualProxySettings() {
        this("", 0, false);
    }

    public ManualProxySettings(@NotNull String host, int portNumber, boolean socks) {
        this.hostInfo = new HostInfo(host, portNumber);
        this.socks = socks;
    }

    @NotNull
    public final String getHost() {
        final String host = hostInfo.host;
        if (host == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return host;
    }

    public final int getPort() {
        return hostInfo.getPortNumber();
    }

    public final boolean isSocks() {
        return socks;
    }
}
