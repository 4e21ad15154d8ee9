/*
 * Immutable host and port pair serialized by Gson, with the port kept as text; the numeric port is
 * parsed on first use and cached.
 */
package com.alvero.connection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;
import com.alvero.support.Utils;

import java.util.Objects;

public final class HostInfo
{
    @SerializedName("host") @Expose public final @NotNull String host;
    @SerializedName("port") @Expose public final String port;

    /**
     * -1 means not yet parsed; an invalid port text caches 0.
     */
    private transient int myPort = -1; // lazy-init

    private HostInfo()
    {
        host = "";
        port = "";
    }

    public HostInfo(@NotNull String host, int port)
    {
        this(host, Integer.toString(port));
    }

    public HostInfo(@NotNull String host, @NotNull String port)
    {
        this.host = host;
        this.port = port;
    }

    public int getPort() { return getPortNumber(); }

    public int getPortNumber()
    {
        if (myPort == -1)
        {
            myPort = parsePort(port);
        }
        return myPort;
    }

    /**
     * Returns 0 for anything outside 1..65535: "8080" gives 8080, while "0", "70000" and
     * non-numeric text give 0 through the default of Strings.parseInt.
     */
    public static int parsePort(@NotNull String portString)
    {
        int port = Strings.parseInt(portString, 0);
        if (port < 1 || port > 65535)
        {
            return 0;
        }
        return port;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        HostInfo endpoint = (HostInfo)o;
        // Equality compares the port text, so "80" and "080" differ; hashCode uses the parsed
        // number, which stays consistent because equal text parses to equal numbers.
        return Objects.equals(host, endpoint.host) &&
               Objects.equals(port, endpoint.port);
    }

    @Override
    public int hashCode()
    {
        return Utils.combineHash(host.hashCode(), getPortNumber());
    }
}
