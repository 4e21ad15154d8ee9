/*
 * Lists the agents registered with a connection broker as processes and opens profiling sessions
 * to them. BrokerRefresher connects the broker address, possibly through an SSH tunnel chain, and
 * creates a CloudUiConnection on first use. It then fetches the agent list and turns each agent
 * into a ProcessInfo2, whose address and proxy path connect() later uses to build an AgentSession.
 * Zone update notifications trigger extra fetches. close() tears down the client, the subscription
 * and the broker address.
 */
package com.alvero.ae.applist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.attach.ProcessInfo;
import com.alvero.attach.ProcessInfo2;
import com.alvero.license.LicenseUtil;
import com.alvero.protocol.cloud_ui.generated.BrkrAgent;
import com.alvero.protocol.cloud_ui.generated.NotifyZoneUpdated;
import com.alvero.protocol.generated.GetAgentInfoResponse;
import com.alvero.connection.BrokerAddress;
import com.alvero.connection.HostInfo;
import com.alvero.connection.TunnelChain;
import com.alvero.sftp.SshConnection;
import com.alvero.sftp.SshConnectionException;
import com.alvero.v.ssh.BrokerConfig;
import com.alvero.v.ssh.Config;
import com.alvero.rx.ObservableUtils;
import com.alvero.agent.session.AgentSession;
import com.alvero.agent.session.CloudUiConnection;
import com.alvero.agent.session.ConnectionException;
import com.alvero.websocket.AgentEndpoint;
import com.alvero.websocket.WsPath;
import com.alvero.support.HostAddress;
import com.alvero.support.SessionUtils;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.support.Utils;
import com.alvero.support.url.PathBuilder;
import com.alvero.ui.BackgroundTask;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class BrokerNode extends ConnectionListItem {
  @NotNull
  private final BrokerConfig broker;
  @NotNull
  private final AppNode.Refresher refresher = new BrokerRefresher();
  /**
   * Created by the first fetch that reaches the agent request; reset to null on a
   * ConnectionException or close(), and connect() does nothing while it is null.
   */
  @Nullable2
  private CloudUiConnection agentClient;
  @Nullable2
  private Disposable agentSubscription;

  public BrokerNode(@NotNull Config connection, @NotNull AppsPanel host) {
    super(connection, host);
    broker = connection.getBrokerConfig();
    // The tunnel config must be on the address before fetch first connects it.
    if (connection.isTunnelEnabled()) {
      broker.getBrokerAddress().setTunnelConfig(connection.getTunnelConfig());
    }
  }

  @Override
  @NotNull
  String getName() {
    return connection.getName();
  }

  @Override
  @NotNull
  Refresher getRefresher() {
    return refresher;
  }

  private final class BrokerRefresher extends Refresher {
    /**
     * Cleared when a tunnel hop fails its liveness check, so the next fetch connects again.
     */
    boolean connected = false;

    @Override
    protected int getRefreshInterval() {
      // 60 seconds while there are no extra children; otherwise the base interval, which is 20
      // because children is then non-empty.
      return !children.isEmpty() ? super.getRefreshInterval() : 60;
    }

    @Override
    synchronized void fetch() {
      final BrokerAddress b = broker.getBrokerAddress();

      if (!connected) {
        // A failed connect posts problem nodes and leaves connected false, so the next fetch
        // retries.
        try {
          b.connect();
        } catch (SshConnectionException e) {
          postResult(() -> {
            children = ConnectionProblems.createProblems(BrokerNode.this, connection, e);
            loaded = true;
          });
          return;
        }
        connected = true;
      } else {
        // Each hop of an existing tunnel is checked. On the first failure everything is closed and
        // this fetch posts nothing, so the previous result stays shown until a later fetch
        // reconnects.
        final TunnelChain sshConfig = b.getTunnelConfig();
        if (sshConfig != null) {
          for (final SshConnection ssh : sshConfig.getConnections()) {
            try {
              ssh.checkAlive();
            } catch (SshConnectionException e) {
              close();
              connected = false;
              return;
            }
          }
        }
      }

      List<BrkrAgent> agents;
      ConnectionException failure = null;

      try {
        if (agentClient == null) {
          final HostInfo addr = b.getHostInfo();
          final AgentEndpoint.EndpointBuilder endpointBuilder = AgentEndpoint.newBuilder()
              .setHostAndPort(addr.host, addr.getPort())
              .setReverseProxyPath(broker.getPath())
              .setPath(WsPath.defaults());
          agentClient = CloudUiConnection.builder()
              .setEndpoint(endpointBuilder)
              .setAuthToken(broker.getAuthToken())
              .setName(getAgentGuid())
              .build();

          // Bursts of zone updates, debounced to one per second, run fetch on an IO thread. fetch
          // is synchronized on this refresher, as refresh is, so the two never overlap; these
          // calls do not move the refresh deadline.
          agentSubscription = agentClient.observeZoneUpdates()
              .debounce(1, TimeUnit.SECONDS)
              .observeOn(Schedulers.io())
              .subscribe((NotifyZoneUpdated resp) -> fetch());
        }
        agents = agentClient.getAgents().getAgentsList();
      } catch (final ConnectionException e) {
        // The client is dropped so the next fetch builds a new one; an empty agent list is
        // converted, and the failure is passed on to become problem nodes.
        failure = e;
        agents = new ArrayList<>();
        if (agentClient != null) {
          agentClient.disconnect();
          agentClient = null;
        }
      }

      final List<ProcessInfo2> processes = convertAgents(agents);
      final ConnectionException finalFailure = failure;
      // The callback captures only local values, so later fetches cannot change what it applies.
      postResult(() -> {
        children = ConnectionProblems.createProblems(BrokerNode.this, connection, finalFailure);
        BrokerNode.this.processes = processes;
        BrokerNode.this.loaded = true;
      });
    }

    @NotNull
    private List<ProcessInfo2> convertAgents(@NotNull List<BrkrAgent> agents) {
      final HostInfo addr = broker.getBrokerAddress().getHostInfo();
      HostAddress brokerAddr = new HostAddress(addr.host, addr.getPort());
      final ArrayList<ProcessInfo2> result = new ArrayList<>();
      for (BrkrAgent a : agents) {
        GetAgentInfoResponse info = a.getInfo();
        HostAddress address = a.getAddress().isEmpty() ? brokerAddr : new HostAddress(a.getAddress(), 443);
        ProcessInfo pi = new ProcessInfo(Strings.join(info.getCommandLineList(), "\n", false), info.getAppName());
        ProcessInfo2 pi2 = new ProcessInfo2(info.getPid(), info.getHostId(), pi, info.getUser(), info.getPlatform(),
            address.host, address.port);
        pi2.setDisplayName(broker.getPath() + "/" + info.getGuid());
        pi2.setExtraInfo(a.getProxyPath());
        final int pct = a.hasCpuUsage() ? Utils.roundToInt(a.getCpuUsage()) : -1;
        pi2.setAttachState(pct);
        result.add(pi2);
      }
      return result;
    }

  }

  @Override
  void connect(@NotNull ProcessInfo2 i, @Nullable2 @SuppressWarnings("unused") String serviceNameFilter) {
    // Requests are ignored until a fetch has built a broker client and while no failure or close()
    // has reset it.
    if (agentClient == null) {
      return;
    }

    // The license check runs on the calling thread, before any background task is created.
    LicenseUtil.throwIfExpired(host.profilerContext.getLicenseManager().getSupportStatus(),
        () -> new SnapshotException("To use Acme Connection Broker, you should have an active support contract."));

    new BackgroundTask("Connecting to Application...", 1, p -> {
      final AgentSession session = buildConnection(i);
      // Cancellation is checked after the session is built and before it is attached.
      p.checkCanceled();
      SessionUtils.attachSession(host.profilerContext, session);
    });
  }

  @NotNull
  private AgentSession buildConnection(@NotNull ProcessInfo2 i) {
    // Both values are set by convertAgents; requireNonNull rejects a process that lacks them.
    String address = Preconditions2.requireNonNull(i.getAgentIpAddress());
    String extra = Preconditions2.requireNonNull(i.getExtraInfo());
     // The reverse proxy path joins the broker path and the agent's proxy path, with leading and
     // trailing slashes requested.
     final String path = PathBuilder.create()
         .leadingSlash(true)
         .append(broker.getPath())
         .append(extra)
         .trailingSlash(true)
         .build();
    AgentEndpoint.EndpointBuilder endpointBuilder = AgentEndpoint.newBuilder()
        .setHostAndPort(address, i.getAgentPort())
        .setReverseProxyPath(path);
    return AgentSession.builder()
        .setEndpoint(endpointBuilder)
        .setAuthToken(broker.getAuthToken())
        .setGuid(getAgentGuid())
        .setAutoReconnect(false)
        .build();
  }

  @Override
  void close() {
    if (agentClient != null) {
      agentClient.disconnect();
      // Nulling the client makes connect() ignore requests and makes the next fetch build a new
      // client.
      agentClient = null;
    }
    ObservableUtils.disposeQuietly(agentSubscription);
    broker.getBrokerAddress().close();
  }
}
