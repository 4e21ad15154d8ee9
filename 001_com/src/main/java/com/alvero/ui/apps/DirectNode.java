/*
 * Connection entry that talks to agents directly at configured endpoints instead of reading a
 * broker's agent list. DirectRefresher prepares and connects the Endpoints once. On each load it
 * probes every endpoint with a short-lived AgentClient, tracks the responding process per
 * endpoint, computes its CPU usage from the previous probe, and posts the apps and errors. connect
 * maps a process's port to the endpoint's real port and launches a profiling session.
 */
package com.alvero.ui.apps;

import com.alvero.attach.AttachTarget;
import com.alvero.attach.ProcessInfo;
import com.alvero.broker.AgentRegistry;
import com.alvero.broker.Endpoint;
import com.alvero.broker.Endpoints;
import com.alvero.broker.config.BrokerConfig;
import com.alvero.broker.connection.Connection;
import com.alvero.broker.connection.ConnectionException;
import com.alvero.client.AgentClient;
import com.alvero.client.ControllerException;
import com.alvero.client.transport.ConnectionRequest;
import com.alvero.client.transport.errors.ProxyException;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.protocol.generated.GetAgentInfoResponse;
import com.alvero.protocol.generated.GetVmInfoResponse;
import com.alvero.ui.ProgressDialog;
import com.alvero.util.Launcher;
import com.alvero.util.NegativeValueException;
import com.alvero.util.NumberParser;
import com.alvero.util.ProbeResult;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class DirectNode extends EditableNode {
  private final @NotNull Refresher refresher = new DirectRefresher();
  private final @NotNull Endpoints endpoints;

  public DirectNode(@NotNull BrokerConfig profile, @NotNull ConnectionsPanel context) {
    super(profile, context);
    // The Endpoints are owned by this node and closed by close().
    this.endpoints = profile.createEndpoints();
    if (profile.isAutoConnect()) endpoints.setRegistry(profile.getRegistry());
  }

  @Override @NotNull String getName() {
    String name = profile.getName();
    return name;
  }

  @Override @NotNull Refresher getRefresher() {
    return refresher;
  }

  @Override void connect(@NotNull ProcessInfo app, @Nullable String hint) {
    final int configuredPort = app.getPort();
    // A port of 0 is ignored, and no dialog opens.
    if (configuredPort == 0) return;

    new ProgressDialog(
      "Connecting to Application...",
      1,
      session -> {
        int realPort = configuredPort;
        Endpoint[] endpoints2 = endpoints.getEndpoints();
        // getEndpoints() and getPorts() are read as parallel arrays: the index of the endpoint
        // whose port matches gives the real port. With no match, the configured port is kept.
        for (int i = 0; i < endpoints2.length; i++) {
          Endpoint endpoint = endpoints2[i];
          if (endpoint.getPort() == configuredPort) {
            realPort = endpoints.getPorts()[i];
            break;
          }
        }

        // The controller host comes from the first endpoint, so at least one endpoint must exist
        // here.
        String controllerHost = endpoints.getEndpoints()[0].host;
        session.pollTimeSource();
        int controllerPort = configuredPort;
        ConnectionRequest.Builder builder = ConnectionRequest.builder()
          .setHostPort(controllerHost, controllerPort)
          .setPath(endpoints.path);
        AgentClient agentClient = AgentClient.builder()
          .setRequest(builder)
          .setGuid(getGuid2())
          .setSecure(true)
          .build();

        session.pollTimeSource();
        // The socket address uses the Endpoints host and the mapped port, while the request above
        // names the configured port.
        InetSocketAddress address = new InetSocketAddress(endpoints.getHost(), realPort);
        agentClient.setAddress(address);
        Launcher.launch(context.profilerSession, agentClient);
      }
    );
  }

  @Override void close() {
    endpoints.close();
  }

  private final class DirectRefresher extends Refresher {
    /**
     * Latest probed process for each endpoint. Its previous entry is the CPU baseline.
     */
    private final @NotNull HashMap<Endpoint, ProcessInfo> knownApps = new HashMap<>();
    boolean initialized = false;

    @SuppressWarnings("SynchronizationOnLocalVariableOrMethodParameter")
    @Override
    synchronized void load() {
      // A failed prepare or connect shows the error and leaves initialized false, so the next
      // refresh retries.
      if (!initialized) {
        try {
          endpoints.prepare();
          endpoints.connect();
        }
        catch (ConnectionException | UnknownHostException e) {
          postUpdate(() -> {
            errorNodes = NodeFactory.create(DirectNode.this, profile, e);
            loaded = true;
          });
          return;
        }
        initialized = true;
      }

      Endpoint[] endpoints2 = endpoints.getEndpoints();
      // With no endpoints nothing is posted, so a node that has never loaded keeps showing its
      // connecting status.
      if (endpoints2.length == 0) return;

      List<ErrorNode> newErrors = new ArrayList<>();
      for (Endpoint endpoint : endpoints2) {
        final ProbeResult<ProcessInfo, ErrorNode> result = probeAgent(endpoint.host, endpoint.getPort(), endpoints.path);
        ProcessInfo process = result.getProcess();
        if (process != null) {
          // put returns the prior process for this endpoint, which is the baseline for computeCpu.
          // A first probe therefore gives 0%.
          ProcessInfo previous = knownApps.put(endpoint, process);
          computeCpu(process, previous);
        }
        else {
          // A failed probe drops the endpoint's process. Only failures that return an error node
          // add to the errors.
          knownApps.remove(endpoint);
          ErrorNode error = result.getError();
          if (error != null) newErrors.add(error);
        }

        // Copies are posted so later iterations cannot change what the Runnable applies. Each post
        // replaces the previous one, so the last endpoint's snapshot is applied unless
        // runPendingUpdate runs in between.
        final List<ErrorNode> errorsSnapshot = new ArrayList<>(newErrors);
        final ArrayList<ProcessInfo> appsSnapshot = new ArrayList<>(knownApps.values());
        postUpdate(() -> {
          errorNodes = errorsSnapshot;
          loaded = true;
          apps = appsSnapshot;
        });
      }

      // Registry agents are pinged only when no endpoint answered. A failed ping closes the
      // endpoints and resets initialized so the next load connects afresh.
      if (!knownApps.isEmpty()) return;
      AgentRegistry registry = endpoints.getRegistry();
      if (registry == null) return;
      for (Connection connection : registry.getAgents()) {
        try {
          connection.ping();
        }
        catch (ConnectionException ignored) {
          endpoints.close();
          initialized = false;
          return;
        }
      }
    }

    private @NotNull ProbeResult<ProcessInfo, ErrorNode> probeAgent(@NotNull String host, int port, @NotNull String path) {
      // Port 0 is rejected with an exception instead of being probed.
      if (port == 0) throw new NegativeValueException(port);
      GetAgentInfoResponse agentInfo;
      GetVmInfoResponse vmInfo;
      // try-with-resources closes the client after both queries.
      try (AgentClient agentClient = AgentClient.builder().setRequest(ConnectionRequest.builder().setHostPort(host, port).setPath(path)).setGuid(getGuid2()).setSecure(true).build()) {
        agentInfo = agentClient.getAgentInfo();
        vmInfo = agentClient.getVmInfo();
      }
      catch (ControllerException e) {
        // A proxy failure becomes an error node with the proxy's message, or a default text when
        // it has none. Other controller errors return an empty result, so the endpoint is skipped
        // without an error.
        if (e.getReason() instanceof ProxyException) {
          ProxyException pe = (ProxyException) e.getReason();
          String defMsg = "Proxy server does not proxy WebSocket upgrade";
          String message = NumberParser.orDefault(pe.getMessage(), defMsg);
          return new ProbeResult<>(null, new ErrorNode(DirectNode.this, message, null));
        }
        else {
          return new ProbeResult<>(null, null);
        }
      }

      String cmdLine = NumberParser.join(agentInfo.getCommandLineList(), "\n", false);
      ProcessInfo app =
        new ProcessInfo(agentInfo.getPid(), agentInfo.getHostId(), new AttachTarget(cmdLine, agentInfo.getAppName()),
          agentInfo.getUser(), agentInfo.getPlatform(), host, port);
      // CPU time, core count and timestamp from the VM feed computeCpu in load.
      app.setCpuTimeNs(vmInfo.getCpuTimeNs());
      app.setCpuCount(vmInfo.getCpuCount());
      app.setTimeNs(vmInfo.getTimeNs());

      return new ProbeResult<>(app, null);
    }
  }
}
