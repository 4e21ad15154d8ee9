/*
 * Holds an agent's host, a ports string and a reverse proxy path (the only fields Gson writes or
 * reads) and turns them into the endpoints a client actually connects to. The ports string is
 * parsed once into distinct port numbers. Either prepareEndpoints (direct, or through an SSH
 * tunnel chain whose hops forward ports to loopback) or openTunnel (an AWS SSM port forward) must
 * run before getEndpoints, which fails while endpoints is null. close shuts the chain's hops and
 * clears the endpoints again; the methods that touch endpoints synchronize on this object.
 */
package com.alvero.connection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.sftp.ConnectionParams;
import com.alvero.sftp.SshConnection;
import com.alvero.sftp.SshConnectionException;
import com.alvero.websocket.AgentEndpoint;
import com.alvero.support.AddressUtils;
import lombok.SneakyThrows;

import java.io.Closeable;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;

public class AgentAddress implements Closeable
{
    @SerializedName("host")            @Expose private final @NotNull String host;
    @SerializedName("ports")           @Expose public final @NotNull String ports;
    @SerializedName("reverseProxyPath") @Expose public final @NotNull String reverseProxyPath;

    /**
     * Filled on the first getPortNumbers call and never refreshed, which holds because the ports
     * string is final; transient keeps it out of Gson.
     */
    private transient int[] portNumbers; // lazy-init
    /**
     * Null until prepareEndpoints or openTunnel succeeds, and null again after close.
     */
    private transient @Nullable2 HostInfo @Nullable2 [] endpoints; // guarded by this lock
    private transient @Nullable2 TunnelChain chain;
    private transient @Nullable2 AwsTunnelSettings awsConfig;

    /**
     * Empty host and ports; getPortNumbers then returns an empty array.
     */
    public AgentAddress()
    {
        this("", "");
    }

    public AgentAddress(@NotNull String host, @NotNull String ports)
    {
        this(host, ports, "");
    }

    public AgentAddress(@NotNull String host, @NotNull String ports, @NotNull String reverseProxyPath)
    {
        this.host = host;
        this.ports = ports;
        this.reverseProxyPath = reverseProxyPath;
    }

    public @Nullable2 TunnelChain getChain()
    {
        return chain;
    }

    public void setChain(@Nullable2 TunnelChain chain)
    {
        this.chain = chain;
    }

    public @Nullable2 TunnelChain getTunnelConfig() { return getChain(); }

    public void setTunnelConfig(@Nullable2 TunnelChain chain) { setChain(chain); }

    /** The SSH tunnel (setChain) or the AWS instance (setAwsConfig) the host is reached through. */
    public void addHop(@Nullable2 TunnelChain chain) { setChain(chain); }

    public void addHop(@Nullable2 AwsTunnelSettings awsConfig) { setAwsConfig(awsConfig); }

    /** The SSH tunnel to reach the host through (setChain). */
    public void setProxy(@Nullable2 TunnelChain chain) { setChain(chain); }

    /** Checks that the host can be reached (checkReachable). */
    public void open() throws UnknownHostException { checkReachable(); }

    /** Opens the tunnel hops and resolves the endpoints (prepareEndpoints). */
    public void connect() throws SshConnectionException { prepareEndpoints(); }

    public void setAwsConfig(@Nullable2 AwsTunnelSettings awsConfig)
    {
        this.awsConfig = awsConfig;
    }

    @SneakyThrows
    public void checkReachable() throws UnknownHostException
    {
        // With no hops the host must resolve locally; with a tunnel chain the host is only named
        // in the last hop's port forward, so no local check is made.
        if (chain == null || chain.getNodes().isEmpty())
        {
            try
            {
                AddressUtils.checkHost(host);
            }
            catch (UnknownHostException e)
            {
                // An unresolvable host still passes if a proxy is found for the endpoint URI of
                // any of its ports, built with reverseProxyPath; with no ports or no proxy the
                // original UnknownHostException is rethrown.
                for (var port : getPortNumbers())
                {
                    var proxy = AddressUtils.findProxy(AgentEndpoint.newBuilder().address(host, port).path(reverseProxyPath).build().toHttpRequest().getUri());
                    if (proxy != null)
                    {
                        return;
                    }
                }
                throw e;
            }
        }
    }

    /**
     * Returns null when no AWS settings are set. Otherwise exactly one port is required ("8849"
     * passes, "8849,8850" fails requireEqual), endpoints becomes the single loopback endpoint of
     * the forward, and the caller owns the returned Transport: close here does not stop its
     * process.
     */
    public synchronized @Nullable2 Transport openTunnel()
    {
        if (awsConfig == null)
        {
            return null;
        }

        int[] portNumbers = getPortNumbers();
        Preconditions2.requireEqual(portNumbers.length, 1);
        int port = portNumbers[0];

        var tunnel = new Transport(awsConfig);
        var endpoint = tunnel.startPortForward(port);
        endpoints = new HostInfo[] { endpoint };
        return tunnel;
    }

    public synchronized void prepareEndpoints() throws SshConnectionException
    {
        // Read once into a local because setChain is not synchronized and could replace the field
        // during the loop.
        TunnelChain chain = this.chain;
        var ports = getPortNumbers();
        if (chain == null || chain.getNodes().isEmpty())
        {
            // Direct case: one endpoint per parsed port, in the order getPortNumbers returns them.
            endpoints = new HostInfo[ports.length];
            for (int i = 0; i < ports.length; i++)
            {
                endpoints[i] = new HostInfo(host, ports[i]);
            }
        }
        else
        {
            var configs = chain.getNodes();
            var newEndpoints = new ArrayList<HostInfo>();
            try
            {
                // Carries the local port opened by the previous hop, so each hop after the first
                // connects to loopback at that port instead of its configured address. Example
                // with hops A, B and host H port 8849: A forwards to B's configured address on
                // local port p1, B is reached at loopback:p1 and forwards H:8849 to p2, giving the
                // endpoint loopback:p2.
                int port = 0;
                for (int i = 0; i < configs.size(); i++)
                {
                    var conf = configs.get(i);
                    var originalEndpoint = conf.getHostPort();
                    var endpoint = i == 0 ? originalEndpoint : new HostInfo(AddressUtils.getLoopbackHostAddress(), port);
                    conf = new ConnectionParams(endpoint, conf.getAuthParams());
                    var conn = new SshConnection(conf);
                    // The connection is built with the rewritten address but also gets the hop's
                    // configured parameters.
                    conn.setCurrentParams(configs.get(i));
                    if (i == configs.size() - 1)
                    {
                        for (int targetPort : ports)
                        {
                            port = conn.addPortForwarding(host, targetPort);
                            newEndpoints.add(new HostInfo(AddressUtils.getLoopbackHostAddress(), port));
                        }
                    }
                    else
                    {
                        endpoint = configs.get(i + 1).getHostPort();
                        port = conn.addPortForwarding(endpoint.host, endpoint.getPortNumber());
                    }
                    // Registering each opened connection with the chain lets chain.close shut it,
                    // including on the failure path below.
                    chain.getHops().add(conn);
                }
            }
            catch (Throwable t)
            {
                // Any failure closes the hops opened so far and rethrows; endpoints keeps its
                // previous value.
                chain.close();
                throw t;
            }
            // Assigned only after every hop has succeeded.
            endpoints = newEndpoints.toArray(new HostInfo[0]);
        }
    }

    public synchronized @NotNull HostInfo @NotNull [] getEndpoints()
    {
        return Preconditions2.requireNonNull(endpoints);
    }

    public @NotNull String getHost()
    {
        return host;
    }

    public @NotNull int @NotNull [] getPortNumbers()
    {
        // A malformed or empty ports string caches an empty array, so callers never get null.
        if (portNumbers == null)
        {
            var ports = parsePorts(this.ports);
            portNumbers = ports != null ? ports : new int[0];
        }
        return portNumbers;
    }

    @Override
    public synchronized void close()
    {
        // Only the SSH chain is closed here; a Transport from openTunnel is closed by its holder.
        if (chain != null)
        {
            chain.close();
        }
        endpoints = null;
    }

    /**
     * Parses a comma-separated list of single ports and ranges into distinct numbers, or returns
     * null if any item is malformed or nothing remains. Example: "8849, 10001-10003" gives 8849,
     * 10001, 10002 and 10003; "10003-10001" gives the same range; "1-2-3", "0" and "," give null.
     */
    public static @Nullable2 int[] parsePorts(@NotNull String portsString)
    {
        var ports = new HashSet<Integer>();
        for (String portString : portsString.split(","))
        {
            portString = portString.trim();
            if (portString.isEmpty())
            {
                continue;
            }
            // String.split drops trailing empty strings, so without this check "8849-" would split
            // to one item and be accepted as port 8849.
            if (portString.startsWith("-") || portString.endsWith("-"))
            {
                return null;
            }
            String[] split = portString.split("-");
            if (split.length > 2)
            {
                return null;
            }
            int a = HostInfo.parsePort(split[0].trim());
            // parsePort yields 0 for text that is not a number in 1..65535, which rejects the
            // whole string.
            if (a == 0)
            {
                return null;
            }
            if (split.length == 1)
            {
                ports.add(a);
            }
            else
            {
                int b = HostInfo.parsePort(split[1].trim());
                if (b == 0)
                {
                    return null;
                }
                int min = Math.min(a, b);
                int max = Math.max(a, b);
                for (int i = min; i <= max; i++)
                {
                    ports.add(i);
                }
            }
        }
        if (ports.isEmpty())
        {
            return null;
        }
        // The order follows HashSet iteration, not the input; duplicates from overlapping items
        // are merged.
        return ports.stream().mapToInt(Integer::intValue).toArray();
    }
}
