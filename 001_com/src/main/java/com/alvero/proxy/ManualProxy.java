/*
 * Holds a manually entered proxy host, port and SOCKS choice, which Gson serializes under the
 * names address and isSocks.
 */
package com.alvero.proxy;

import com.google.gson.annotations.SerializedName;
import com.alvero.connection.HostInfo;

import org.jetbrains.annotations.NotNull;

public class ManualProxy {
    @SerializedName("address")
    @NotNull private final HostInfo address;
    @SerializedName("isSocks")
    private final boolean socks;

    /**
     * This no-argument constructor gives Gson an empty host, port 0 and no SOCKS before it fills
     * in the fields from JSON.
     */
    ManualProxy() {
        this("", 0, false);
    }

    public ManualProxy(@NotNull String host, int port, boolean socks) {
        address = new HostInfo(host, port);
        this.socks = socks;
    }

    @NotNull
    public final String getHost() {
        return address.host;
    }

    public final int getPort() {
        return address.getPort();
    }

    public final boolean isSocks() {
        return socks;
    }
}
