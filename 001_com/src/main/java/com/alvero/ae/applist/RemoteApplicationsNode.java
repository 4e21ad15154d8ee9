/*
 * Lists applications by probing each agent endpoint configured for a connection, optionally
 * through an SSH tunnel chain. On its first fetch, RemoteLoader checks that the host is reachable
 * and prepares the endpoints. On each fetch it opens a short session to every endpoint to read
 * agent and VM info. It keeps the last process seen per endpoint so CPU usage can be computed from
 * consecutive samples. If no endpoint answers, it checks the tunnel hops, and a broken hop resets
 * the loader so the next fetch starts over. connect maps the chosen process's agent port back to
 * an endpoint to pick the address and port.
 */
package com.alvero.ae.applist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.attach.ProcessInfo;
import com.alvero.attach.ProcessInfo2;
import com.alvero.connection.AgentAddress;
import com.alvero.connection.HostInfo;
import com.alvero.connection.TunnelChain;
import com.alvero.sftp.SshConnection;
import com.alvero.sftp.SshConnectionException;
import com.alvero.v.ssh.Config;
import com.alvero.protocol.generated.GetAgentInfoResponse;
import com.alvero.protocol.generated.GetVmInfoResponse;
import com.alvero.agent.session.AgentSession;
import com.alvero.agent.session.ConnectionException;
import com.alvero.websocket.AgentEndpoint;
import com.alvero.errors.ThrowableWrapperException;
import com.alvero.support.Pair;
import com.alvero.support.SessionUtils;
import com.alvero.support.Strings;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.BackgroundTask;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the applications reachable through the agent endpoints configured for a connection.
 */
final class RemoteApplicationsNode extends ConnectionListItem {
  /**
   * Direct agent address settings from the connection, given the tunnel chain when tunnelling is
   * enabled.
   */
  @NotNull
  private final AgentAddress session;

  @NotNull
  private final Refresher loader = new RemoteLoader();

  public RemoteApplicationsNode(@NotNull Config conn, @NotNull AppsPanel list)
  {
    super(conn, list);

    this.session = conn.getDirectAgent();
    if (conn.isUseTunnel())
      session.setChain(conn.getTunnel());
  }

  @NotNull
  @Override
  String getName() {
    return connection.getName();
  }

  @NotNull
  @Override
  Refresher getRefresher() {
    return loader;
  }

  @Override
  void connect(@NotNull final ProcessInfo2 process, @Nullable2 final String passedParams) {
    int agentPort = process.getAgentPort();
    // A process without an agent port cannot be reached this way, so nothing happens.
    if (agentPort == 0)
      return;

    new BackgroundTask("Connecting to Application...", 1, progress -> {
      int port = agentPort;
      HostInfo[] endpoints = session.getEndpoints();
      int matched = 0;
      // Finds the first endpoint whose port equals the agent port and takes the port number at the
      // same index. For example, endpoint ports [8080, 9090] with port numbers [31000, 31001] and
      // agent port 9090 give port 31001 and index 1. With no match, the agent port itself is kept.
      for(int i = 0; i < endpoints.length; i++) {
          if(endpoints[i].getPortNumber() == agentPort) {
              port = session.getPortNumbers()[i];
              matched = i;
              break;
          }
      }

      // Requires at least one endpoint. The matched endpoint's host is used, or the first
      // endpoint's host if none matched the port.
      String ipAddress = endpoints[matched].host;
      progress.pollMonitor();


      // The endpoint always uses the agent port, with the configured reverse proxy path.
      AgentSession agentSession = AgentSession.builder()
              .setEndpoint(AgentEndpoint.newBuilder().setAddress(ipAddress, agentPort)
                .setReverseProxyPath(session.reverseProxyPath))
              .setGuid(getAgentGuid())
              .setRemote(true)
              .build();

      progress.pollMonitor();
      // The recorded address pairs the configured host with the mapped port, not the endpoint
      // host.
      agentSession.setAddress(new InetSocketAddress(session.getHost(), port));
      SessionUtils.attachSession(host.profilerContext, agentSession);
    });
  }

  @Override
  void close() { session.close(); }

  private final class RemoteLoader extends Refresher {
    @NotNull
    private final HashMap<HostInfo, ProcessInfo2> attachedProcesses = new HashMap<>();
    boolean initialized = false;

    @Override
    synchronized void fetch() {
      if (!initialized) {
        try {
          session.checkReachable();
          session.prepareEndpoints();
        } catch (SshConnectionException | UnknownHostException e) {
          postResult(() -> {
            children = ConnectionProblems.createProblems(RemoteApplicationsNode.this, connection, e);
            loaded = true;
          });
          return;
        }
        initialized = true;
      }

      HostInfo[] ipPorts = session.getEndpoints();
      // With no endpoints, the fetch returns before probing or posting anything.
      if (ipPorts.length == 0)
        return;

      final ArrayList<TreeNode> errors = new ArrayList<>();
      for (HostInfo endpoint : ipPorts) {
        final Pair<ProcessInfo2, ErrorNode> pair = probeProcess(endpoint.host, endpoint.getPortNumber(), session.reverseProxyPath);
        ProcessInfo2 process = pair.getFirstNullable();
        if (process != null) {
          final ProcessInfo2 p = process;
          // put returns the process from the previous fetch for this endpoint, or null on its
          // first success; both go to computeCpuUsage.
          computeCpuUsage(p, attachedProcesses.put(endpoint, p));
        } else {
          // A failed probe drops the stored process, so the endpoint disappears from the list, and
          // its next success starts without a previous sample.
          attachedProcesses.remove(endpoint);

          final ErrorNode error = pair.getSecondNullable();
          if (error != null)
            errors.add(error);
        }
      }

      // The values are copied on the fetching thread, so later map changes cannot reach the posted
      // runnable.
      final ArrayList<ProcessInfo2> snapshot = new ArrayList<>(attachedProcesses.values());
      postResult(() -> {
        children = errors;
        loaded = true;
        processes = new ArrayList<>(snapshot);
      });

      // The tunnel hops are checked only when no endpoint produced a process.
      if (!attachedProcesses.isEmpty())
        return;

      // no processes connected, check tunnels
      TunnelChain tunnel = session.getChain();
      if (tunnel == null)
        return;

      for (SshConnection h : tunnel.getHops())
        try {
          h.ensureConnected();
        } catch (SshConnectionException e) {
          // A hop that cannot reconnect closes the session and clears initialized, so the next
          // fetch prepares everything again.
          session.close();
          initialized = false;
          return;
        }
    }

    @NotNull
    private Pair<ProcessInfo2, ErrorNode> probeProcess(@NotNull String ipAddress, int port, @NotNull String reverseProxyPath) {
      if (port == 0)
        throw new UnexpectedValueException(port);

      final GetAgentInfoResponse ai;
      final GetVmInfoResponse vmInfo;
      // The probe connects (a refused connection is the ConnectionException below) and is closed once both
      // responses have been read.
      try (AgentSession agentSession = AgentSession.builder()
              .setEndpoint(AgentEndpoint.newBuilder().setAddress(ipAddress, port)
                .setReverseProxyPath(reverseProxyPath))
              .setGuid(getAgentGuid())
              .setRemote(true)
              .buildAndConnect()) {
        ai = agentSession.getAgentInfo();
        vmInfo = agentSession.getVmInfo();
      } catch (ConnectionException e) {
        if (e.getFailure() instanceof ThrowableWrapperException wrapper) {
          String message = Strings.orDefault(wrapper.getMessage(), "Proxy server does not proxy WebSocket upgrade");
          return new Pair<>(null, new ErrorNode(RemoteApplicationsNode.this, message, null));
        }
        return new Pair<>(null, null);
      }

      // The command line arguments are joined with newlines into one string.
      final String commandLine = Strings.join(ai.getCommandLineList(), "\n", false);
      final ProcessInfo2 pi2 = new ProcessInfo2(ai.getPid(), ai.getHostId(), new ProcessInfo(commandLine, ai.getAppName()), ai.getUser(), ai.getPlatform(), ipAddress, port);

      // The CPU time, CPU count and timestamp from the VM info are the values the CPU usage
      // computation compares across fetches.
      pi2.setCpuTimeNs(vmInfo.getCpuTimeNs());
      pi2.setCpuCount(vmInfo.getCpuCount());
      pi2.setTimeNs(vmInfo.getTimeNs());

      return new Pair<>(pi2, null);
    }
  }
}
