/*
 * Shows one saved connection profile as a tree node that lists remote JVMs running the profiler
 * agent, reached through the profile's direct-agent RemoteHost and, when the profile says so,
 * through its SSH tunnel. The inner loader checks reachability and resolves endpoints once, then
 * asks each endpoint for agent and VM info on every load. It publishes the found processes and any
 * error entries through an on-load callback that sets children, processes and the updated flag.
 * connect maps a chosen agent's endpoint port back to the remote agent port and attaches the
 * profiler on the Swing event thread, and close releases the connector.
 */
package com.alvero.ak.apps;

import com.alvero.attach.AgentInfo;
import com.alvero.attach.ApplicationDescriptor;
import com.alvero.control.AgentClient;
import com.alvero.control.ConnectionException;
import com.alvero.f.websocket.AgentEndpoint;
import com.alvero.ssl.error.BrokenChainException;
import com.alvero.remote2.Endpoint;
import com.alvero.remote2.RemoteHost;
import com.alvero.remote2.SessionGroup;
import com.alvero.remote.ConnectionProfile;
import com.alvero.sftp.SftpIOException;
import com.alvero.sftp.SftpSession;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.icon.NamedIcon;
import com.alvero.ak.toolbar.ProfilerAgentConnector;
import com.alvero.util2.LabelPair;
import com.alvero.support.StringUtils;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.protocol.generated.GetAgentInfoResponse;
import com.alvero.protocol.generated.GetVmInfoResponse;

import java.awt.EventQueue;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AgentApplicationNode extends ConfigurableNode {
    /**
     * Connector for the profile's direct agent; when a tunnel is used its session comes from the
     * tunnel, so endpoint ports may be local forwards rather than the agent's own ports.
     */
    @NotNull
    private final RemoteHost agentConnector;
    @NotNull
    private final Refresher loader = new AgentLoader();
    @NotNull
    private final Icon icon;

    public AgentApplicationNode(@NotNull ConnectionProfile connection, @NotNull AppsPanel panel) {
        super(connection, panel);
        if (connection == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (panel == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            this.agentConnector = connection.getDirectAgent();
            if (connection.isUseTunnel()) {
                this.agentConnector.setSession(connection.getTunnel());
            }

            IconSet icons = panel.session.getThreadPool();
            this.icon = new NamedIcon(icons.remoteIcon, "Remote applications with profiler agent");
        }
    }

    @Override
    @NotNull
    String getName() {
        return this.connection.getName();
    }

    @Override
    @NotNull
    protected Icon getIcon() {
        return this.icon;
    }

    @Override
    @NotNull
    protected String getSubtitle() {
        return "Applications running with profiler agent on " + this.agentConnector.getHost();
    }

    @Override
    @NotNull
    Refresher getRefresher() {
        return this.loader;
    }

    /**
     * Builds an agent client for the chosen process and hands it to the profiler toolbar once it
     * is built.
     */
    @Override
    void connect(@NotNull AgentInfo info, @Nullable String profilerPath) {
        if (info == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            int localAgentPort = info.getAgentPort();
            // Port 0 means the agent reported no port, so nothing is attempted and no progress
            // dialog appears.
            if (localAgentPort == 0) {
                return;
            }

            new ProgressDialog("Connecting to Application...", 1, (model) -> {
                // Stays equal to the local port when no endpoint matches, for example when nothing
                // remaps ports.
                int remoteAgentPort = localAgentPort;
                Endpoint[] endpoints = this.agentConnector.getEndpoints();

                // Map the endpoint port back to the corresponding remote agent port
                for (int i = 0; i < endpoints.length; i++) {
                    // Example: endpoint ports {40001, 40002} with getPorts {8849, 8850}; a local
                    // port of 40002 matches index 1, so remoteAgentPort becomes 8850. This relies
                    // on getEndpoints and getPorts being index-aligned.
                    Endpoint endpoint = endpoints[i];
                    if (endpoint.getPort() == localAgentPort) {
                        remoteAgentPort = this.agentConnector.getPorts()[i];
                        break;
                    }
                }

                // Takes the host of the first endpoint, so at least one endpoint must be resolved
                // or this throws ArrayIndexOutOfBoundsException.
                String remoteAgentHost = this.agentConnector.getEndpoints()[0].host;
                model.flush();
                // The client talks to the local endpoint port, which may be a tunnel forward,
                // while the address set below records the agent host and the remote port.
                AgentClient agent = AgentClient.newBuilder().setEndpoint(AgentEndpoint.builder().setHostPort(remoteAgentHost, localAgentPort).
                        setReverseProxyPath(this.agentConnector.reverseProxyPath)).setGuid(this.getGuid2()).setDirect(this.connection.isDirect()).build();
                model.flush();
                agent.setAddress(new InetSocketAddress(this.agentConnector.getHost(), remoteAgentPort));
                // Attaching works with the UI, so it is posted to the Swing event dispatch thread
                // instead of running inside the dialog callback.
                EventQueue.invokeLater(() -> {
                    ProfilerAgentConnector.attachAgent(this.workspace.session, agent);
                });
            });
        }
    }

    @Override
    void close() {
        this.agentConnector.close();
    }

    private final class AgentLoader extends Refresher {
        @NotNull
        private final HashMap<Endpoint, AgentInfo> handlesByEndpoint = new HashMap<>();
        /**
         * Set only after the reachability check and endpoint resolution succeed. It is cleared
         * when a tunnel session fails, so the next load repeats both steps.
         */
        boolean loaded = false;

        @Override
        synchronized void load() {
            if (!this.loaded) {
                try {
                    AgentApplicationNode.this.agentConnector.checkReachable();
                    AgentApplicationNode.this.agentConnector.resolveEndpoints();
                } catch (SftpIOException | UnknownHostException e) {
                    this.setOnLoad(() -> {
                        AgentApplicationNode.this.children = ConnectionProblems.createProblems(AgentApplicationNode.this, AgentApplicationNode.this.connection, e);
                        AgentApplicationNode.this.updated = true;
                    });
                    return;
                }

                this.loaded = true;
            }

            Endpoint[] endpoints = AgentApplicationNode.this.agentConnector.getEndpoints();
            // With nothing resolved it returns without a callback, so the node's previous children
            // are left as they were.
            if (endpoints.length == 0) {
                return;
            }

            ArrayList<ProcessEntry> errorNodes = new ArrayList<>();

            for (Endpoint endpoint : endpoints) {
                LabelPair<AgentInfo, ProcessEntry> result = this.fetchAgentInfo(endpoint.host, endpoint.getPort(), AgentApplicationNode.this.agentConnector.reverseProxyPath);
                AgentInfo info = (AgentInfo)result.getFirst();
                if (info != null) {
                    // put returns the endpoint's previous info, or null on its first success, so
                    // updateCpuUsage receives both the new and the old sample.
                    updateCpuUsage(info, this.handlesByEndpoint.put(endpoint, info));
                } else {
                    // A failed endpoint leaves the process list. Only failures that come with an
                    // explanatory entry, the broken-chain case, add an error row.
                    this.handlesByEndpoint.remove(endpoint);
                    ProcessEntry node = (ProcessEntry)result.getSecond();
                    if (node != null) {
                        errorNodes.add(node);
                    }
                }

                // Copies are made so the callback sees the lists as they are now, not later
                // changes made by this loop or by the next load.
                final ArrayList<ProcessEntry> errorSnapshot = new ArrayList<>(errorNodes);
                final ArrayList<AgentInfo> processSnapshot = new ArrayList<>(this.handlesByEndpoint.values());
                this.setOnLoad(() -> {
                    AgentApplicationNode.this.children = errorSnapshot;
                    AgentApplicationNode.this.updated = true;
                    AgentApplicationNode.this.processes = new ArrayList<>(processSnapshot);
                });
            }

            // When no agent answered, each tunnel SSH session is checked. Any session failure
            // closes the connector and clears loaded, so the next load runs checkReachable and
            // resolveEndpoints again.
            if (this.handlesByEndpoint.isEmpty()) {
                SessionGroup session = AgentApplicationNode.this.agentConnector.getSession();
                if (session == null) {
                    return;
                }

                for (SftpSession sftpSession : session.getSessions()) {
                    try {
                        sftpSession.ensureSession();
                    } catch (SftpIOException e) {
                        AgentApplicationNode.this.agentConnector.close();
                        this.loaded = false;
                        return;
                    }
                }
            }

        }

        @NotNull
        private LabelPair<AgentInfo, ProcessEntry> fetchAgentInfo(@NotNull String host, int port, @NotNull String reverseProxyPath) {
            if (host == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else if (reverseProxyPath == null) {
                throw new IllegalArgumentException("Parameter 3 must not be null");
            } else if (port == 0) {
                // Port 0 is rejected here, before any client is built.
                throw new UnsupportedOsException(port);
            } else {
                GetAgentInfoResponse response;
                GetVmInfoResponse info;
                // A new client is built for each call, and try-with-resources closes it once both
                // requests are done.
                try (AgentClient agent = AgentClient.newBuilder().setEndpoint(AgentEndpoint.builder().setHostPort(host, port).setReverseProxyPath(reverseProxyPath)).setGuid(AgentApplicationNode.this.getGuid2()).setDirect(AgentApplicationNode.this.connection.isDirect()).build()) {
                    response = agent.getAgentInfo();
                    info = agent.getVmInfo();
                } catch (ConnectionException e) {
                    if (e.getReason() instanceof BrokenChainException cause) {
                        // The cause's own message is used when present, otherwise a fixed
                        // explanation about WebSocket upgrade proxying.
                        String message = StringUtils.orDefault(cause.getMessage(), "Proxy server does not proxy WebSocket upgrade");
                        return new LabelPair<>(null, new ProcessEntry(AgentApplicationNode.this, message, null));
                    }

                    // Other connection failures produce no error entry, so the endpoint simply
                    // drops out of the tree.
                    return new LabelPair<>(null, null);
                }

                // Command-line arguments are joined one per line for the application descriptor.
                String commandLine = StringUtils.join(response.getCommandLineList(), "\n", false);
                AgentInfo agentInfo = new AgentInfo(response.getPid(), response.getHostId(), new ApplicationDescriptor(commandLine, response.getAppName()), response.getUser(), response.getPlatform(), host, port);
                // CPU time, CPU count and a timestamp are copied from the VM info, so CPU usage
                // can be derived from two successive samples.
                agentInfo.setCpuTimeNs(info.getCpuTimeNs());
                agentInfo.setCpuCount(info.getCpuCount());
                agentInfo.setTimeNs(info.getTimeNs());
                return new LabelPair<>(agentInfo, null);
            }
        }
    }
}
