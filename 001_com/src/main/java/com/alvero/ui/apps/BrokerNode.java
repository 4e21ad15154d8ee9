/*
 * Connection entry backed by a broker: it lists profiled processes reported through the broker and
 * opens a profiling session to a chosen one. BrokerRefresher prepares the broker client once,
 * builds a CloudUiClient on the first load that reaches that step, reads its agent list and
 * converts each agent to a ProcessInfo. It then posts the new apps and errors. The CloudUiClient
 * and its zone-update subscription are node state shared with connect and close. connect does
 * nothing until the client exists, and a failed agent query or close() drops the client so a later
 * load builds it again.
 */
package com.alvero.ui.apps;

import com.alvero.attach.AttachTarget;
import com.alvero.attach.ProcessInfo;
import com.alvero.broker.AgentRegistry;
import com.alvero.broker.BrokerClient;
import com.alvero.broker.Endpoint;
import com.alvero.broker.config.BrokerConfig;
import com.alvero.broker.config.BrokerConnection;
import com.alvero.broker.connection.Connection;
import com.alvero.broker.connection.ConnectionException;
import com.alvero.client.AgentClient;
import com.alvero.client.CloudUiClient;
import com.alvero.client.ControllerException;
import com.alvero.client.transport.ClientOptions;
import com.alvero.client.transport.ConnectionRequest;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.p.ProductInfo;
import com.alvero.protocol.cloud_ui.generated.BrkrAgent;
import com.alvero.protocol.cloud_ui.generated.NotifyZoneUpdated;
import com.alvero.protocol.generated.GetAgentInfoResponse;
import com.alvero.rx.Disposables;
import com.alvero.ui.ProgressDialog;
import com.alvero.util.Beeper;
import com.alvero.util2.HostPort;
import com.alvero.util.IdeConnectionException;
import com.alvero.util.Launcher;
import com.alvero.util.NumberParser;
import com.alvero.util.url.PathBuilder;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class BrokerNode extends EditableNode {
  private final @NotNull Refresher refresher = new BrokerRefresher();
  private final @NotNull BrokerConnection connection;
  private @Nullable CloudUiClient agentClient;
  private @Nullable Disposable agentSubscription;

  public BrokerNode(@NotNull BrokerConfig profile, @NotNull ConnectionsPanel context) {
    super(profile, context);

    // The connection is created once and owned by this node. close() closes its client.
    this.connection = profile.createConnection();
    if (profile.isAutoConnect()) {
      // The saved registry is applied only for auto-connect profiles.
      connection.getClient().setRegistry(profile.getRegistry());
    }
  }

  @Override @NotNull String getName() {
    String name = profile.getName();
    return name;
  }

  @Override @NotNull Refresher getRefresher() {
    return refresher;
  }

  @Override void connect(@NotNull ProcessInfo app, @Nullable String hint) {
    // With no agent-list client there is no broker connection yet, so the request is ignored.
    if (agentClient == null) return;

    // The supplied exception is used when the session's license lacks the required feature. This
    // check runs before the progress dialog opens.
    ProductInfo.requireFeature(
      context.profilerSession.getLicenseManager().getLicense(),
      () -> new IdeConnectionException("To use Acme Connection Broker, you should have an active support contract."));

    new ProgressDialog(
      "Connecting to Application...",
      1,
      session -> {
        AgentClient agentClient = buildConnection(app);
        //noinspection resource
        session.pollTimeSource();
        Launcher.launch(context.profilerSession, agentClient);
      });

  }

  private @NotNull AgentClient buildConnection(@NotNull ProcessInfo process) {
    // Processes listed by the broker must carry a host and a session id. The session id becomes
    // the last path segment under the broker path, giving <path>/<sessionId>.
    String host = Checks.notNull(process.getHost());
    String sessionId = Checks.notNull(process.getSessionId());
    String path = PathBuilder.create()
      .setSecure(true)
      .appendPath(connection.getPath())
      .appendPath(sessionId)
      .setEncoded(true)
      .build();
    ConnectionRequest.Builder builder = ConnectionRequest.builder()
      .setHostPort(host, process.getPort())
      .setPath(path);

    // Reuses the broker connection settings and the session GUID. The client's secure flag is
    // false here even though the path builder is marked secure.
    AgentClient res = AgentClient.builder()
      .setRequest(builder)
      .setSettings(connection.getSettings())
      .setGuid(getGuid2())
      .setSecure(false)
      .build();
    return res;
  }

  @Override void close() {
    // Shuts down the agent-list client, disposes the zone-update subscription, then closes the
    // broker client. Clearing the field makes connect ignore requests until a later load rebuilds
    // it.
    if (agentClient != null) {
      agentClient.shutdown();
      agentClient = null;
    }
    Disposables.dispose(agentSubscription);
    connection.getClient().close();
  }

  private final class BrokerRefresher extends Refresher {
    /**
     * False until prepare() succeeds, and reset after a failed ping so the next load prepares
     * again.
     */
    boolean initialized = false;

    @Override protected int getRefreshIntervalSec() {
      // 60 s while healthy. While errors are shown, the base 20 s applies.
      return errorNodes.isEmpty() ? 60 : super.getRefreshIntervalSec();
    }

    @Override
    synchronized void load() {
      BrokerClient brokerClient = connection.getClient();
      // If prepare fails, the error is shown and initialized stays false, so the next refresh
      // retries.
      if (!initialized) {
        try {
          brokerClient.prepare();
        }
        catch (ConnectionException e) {
          postUpdate(() -> {
            errorNodes = NodeFactory.create(BrokerNode.this, profile, e);
            loaded = true;
          });
          return;
        }
        initialized = true;
      }
      else {
        // Later loads ping every registered agent connection. The first failure calls this node's
        // close() and returns without posting, so the last shown state stays until a later load
        // reconnects.
        AgentRegistry registry = brokerClient.getRegistry();
        if (registry != null) {
          for (Connection conn : registry.getAgents()) {
            try {
              conn.ping();
            }
            catch (ConnectionException ignored) {
              close();
              initialized = false;
              return;
            }
          }
        }
      }

      ControllerException error;
      List<BrkrAgent> agents;
      try {
        // The client and its subscription are created lazily. After zone updates go quiet for one
        // second, the subscription runs load again on the IO scheduler, and synchronized keeps it
        // from overlapping a timed refresh.
        if (agentClient == null) {
          Endpoint endpoint = brokerClient.getEndpoint();
          ConnectionRequest.Builder builder = ConnectionRequest.builder()
            .setHostPort(endpoint.host, endpoint.getPort())
            .setPath(connection.getPath())
            .setOptions(ClientOptions.defaults());
          agentClient = CloudUiClient.builder()
            .setRequest(builder)
            .setSettings(connection.getSettings())
            .setGuid3(getGuid2())
            .build();
          agentSubscription = agentClient.getZoneUpdates()
            .debounce(1, TimeUnit.SECONDS)
            .observeOn(Schedulers.io())
            .subscribe((NotifyZoneUpdated update) -> load());
        }
        agents = agentClient.getAgents().getAgentsList();
        error = null;
      }
      catch (ControllerException e) {
        // A failed query shows an empty list with the error and discards the client, so the next
        // load rebuilds it.
        agents = new ArrayList<>();
        error = e;

        if (agentClient != null) {
          agentClient.shutdown();
          agentClient = null;
        }
      }
      List<ProcessInfo> newApps = toApps(agents);
      // Final copy for the lambda, null when the query succeeded.
      final ControllerException loadError = error;
      postUpdate(() -> {
        errorNodes = NodeFactory.create(BrokerNode.this, profile, loadError);
        apps = newApps;
        loaded = true;
      });
    }

    private @NotNull List<ProcessInfo> toApps(@NotNull List<BrkrAgent> in) {
      Endpoint endpoint = connection.getClient().getEndpoint();
      HostPort defEndpoint = new HostPort(endpoint.host, endpoint.getPort());
      List<ProcessInfo> res = new ArrayList<>();
      for (BrkrAgent a : in) {
        GetAgentInfoResponse agentInfo = a.getInfo();
        // Agents without an address use the broker's own host and port. Others are reached at
        // their address on port 443.
        HostPort cloudEndpoint = a.getAddress().isEmpty()
          ? defEndpoint
          : new HostPort(a.getAddress(), 443);
        // Command-line parts are joined with newlines.
        String agentCmdLine = NumberParser.join(agentInfo.getCommandLineList(), "\n", false);
        ProcessInfo app =
          new ProcessInfo(agentInfo.getPid(), agentInfo.getHostId(), new AttachTarget(agentCmdLine,
            agentInfo.getAppName()),
            agentInfo.getUser(), agentInfo.getPlatform(), cloudEndpoint.host, cloudEndpoint.port);
        // The work dir is the broker path, a slash, then the agent GUID.
        app.setWorkDir(connection.getPath() + "/" + agentInfo.getGuid());
        app.setProxyPath(a.getProxyPath());
        // -1 marks unknown CPU usage, matching computeCpu.
        app.setCpuUsage(a.hasCpuUsage() ? Beeper.toPercent(a.getCpuUsage()) : -1);
        res.add(app);
      }
      return res;
    }
  }
}
