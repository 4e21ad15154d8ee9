/*
 * Lists the JVMs on a remote host through an SSH host controller and attaches the profiler agent
 * to them. AgentLoader.fetch creates the controller lazily from the configured factory. It detects
 * the OS and deploys once per controller, then lists VMs and posts them as this item's processes.
 * connect needs a controller from an earlier fetch. For a JVM that already runs an agent, it
 * forwards the agent port over the controller's channels and attaches a session. Otherwise it
 * first attaches the agent in the background, then forwards and connects to the port the attach
 * reports.
 */
package com.alvero.ae.applist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.attach.ProcessInfo2;
import com.alvero.attach.ProcessList;
import com.alvero.connection.AttachResult;
import com.alvero.connection.BaseSshException;
import com.alvero.sftp.SshConnection;
import com.alvero.sftp.SshConnectionException;
import com.alvero.v.ssh.Config;
import com.alvero.v.ssh.SshConfig;
import com.alvero.v.ssh.SshController;
import com.alvero.v.ssh.SshException;
import com.alvero.agent.session.AgentSession;
import com.alvero.support.SessionUtils;
import com.alvero.support.SnapshotException;
import com.alvero.ag.log.Logger2;
import com.alvero.ui.ActionResources;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.BackgroundTask;

import java.net.InetSocketAddress;
import java.util.List;

/**
 * Lists the JVMs reported by the host controller of a connection and attaches the profiler agent to them.
 */
final class AgentAttachNode extends ConnectionListItem {
  /**
   * Host controller settings from the connection; the constructor adds the tunnel chain when
   * tunnelling is enabled, and always the AWS tunnel settings.
   */
  @NotNull
  private final SshConfig factory;

  /**
   * Created by the loader's first fetch and set back to null when a connection failure closes it,
   * so connect and attachAgent depend on a successful fetch.
   */
  @Nullable2
  private SshController agent;

  @NotNull
  private final Refresher loader = new AgentLoader();

  public AgentAttachNode(@NotNull Config conn, @NotNull AppsPanel list) {
    super(conn, list);

    this.factory = conn.getHostController();
    if (conn.isUseTunnel())
      factory.getEndPoint().setChain(conn.getTunnel());
    factory.getEndPoint().setAwsConfig(conn.getAwsTunnel());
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
  void connect(@NotNull final ProcessInfo2 p, @Nullable2 final String startup) {
    // Does nothing until a fetch has produced a live controller.
    if (agent == null)
      return;

    // A JVM that already has an agent cannot take startup options, so a non-null startup fails
    // this precondition.
    if (p.hasAgent())
      Preconditions2.requireNull(startup);

    if (p.hasAgent()) {
      String address = Preconditions2.requireNonNull(p.getAgentIpAddress());
      new BackgroundTask("Connecting to Application...", 1, progress ->
          attachTo(p.getAgentPort(), address, agent.getChannels(), progress));
    } else
      attachAgent(p.pid, p.getAppName(), startup);
  }

  private void attachAgent(final int pid, final String appName, final String startup) {
    Preconditions2.requireNonNull(agent);

    Logger2.info("Attaching agent to: PID=" + pid + " " + appName);

    new BackgroundTask("Connecting to Application...", 0, monitor -> {
      monitor.setDescription("Attaching profiler agent...");
      monitor.setDone(true);

      // Controller failures are logged and rethrown as SnapshotException carrying only the
      // message.
      final AttachResult res;
      try {
        res = agent.attach(pid, startup);
      } catch (SshConnectionException | SshException e) {
        Logger2.error(e);
        throw new SnapshotException(e.getMessage());
      }
      if (res.hasError())
        showError(":\n\n" + res.getErrorMessage(), ActionResources.remoteProfiling);
      else {
        // The attach succeeded, so the loaded process list is marked expired.
        loader.expire();

        int port = res.getPort();
        String address = res.getIpAddress();
        // A zero port or missing address leaves nothing to connect to, so the task logs a warning
        // and ends without connecting.
        if (port == 0 || address == null) {
          Logger2.warn("Cannot find marker for pid=" + pid);
          return;
        }

        monitor.setDescription("Connecting to Application...");
        attachTo(port, address, agent.getChannels(), monitor);
      }
    });
  }

  /**
   * Forwards the agent's remote address and port to a local port over the SSH connection, then
   * builds a session on that local port. The session keeps the connection as its transport and the
   * remote host with the original port as its address. If building or either poll throws, the
   * forward is removed before rethrowing, so a failed or cancelled connect leaves no forward open.
   */
  private void attachTo(int port, @NotNull String address, @NotNull SshConnection connection, @NotNull AnalysisProgress progress)
  {
    final int fetchedPort;
    try {
      fetchedPort = connection.addPortForwarding(address, port);
    } catch (SshConnectionException e) {
      throw new SnapshotException(e.getMessage(), e);
    }
    final AgentSession agentSession;
    try {
      progress.pollMonitor();
      agentSession = AgentSession.builder()
              .setLocalPort(fetchedPort)
              .setGuid(getAgentGuid())
              .build();
      agentSession.transport = connection;
      agentSession.setAddress(new InetSocketAddress(connection.getHost(), port));
      progress.pollMonitor();
    } catch (RuntimeException e) {
      connection.removePortForwarding(fetchedPort);
      throw e;
    }
    // Reached only after the forward and the session both exist.
    SessionUtils.attachSession(getSession(), agentSession);
  }

  @Override
  void close() {
    if (agent != null)
      agent.close();
  }

  /**
   * fetch is synchronized, so two refreshes cannot create, deploy to or close the shared
   * controller at the same time.
   */
  private final class AgentLoader extends Refresher {
    boolean started = false;
    boolean initialized = false;

    @Override
    synchronized void fetch() {
      ProcessList result;
      Exception error;
      try {
        if (agent == null)
          agent = SshController.create(factory);

        if (!initialized) {
          agent.detectOs();
          initialized = true;
        }

        if (!started) {
          agent.deploy();
          started = true;
        }
        result = agent.listVms();
        error = null;
      } catch (SshException e) {
        // An SshException keeps the controller and its flags, and the next fetch reuses it.
        result = new ProcessList();
        error = e;
      } catch (BaseSshException e) {
        result = new ProcessList();
        error = e;

        // Any other BaseSshException discards the controller. The next fetch then creates a new
        // one, detects the OS again and redeploys.
        initialized = false;
        started = false;
        final SshController oldAgent = agent;
        agent = null;
        if (oldAgent != null)
          oldAgent.close();
      }

      final List<ProcessInfo2> infos = result.getInfos();
      final List<String> warnings = result.getWarnings();
      final Exception failure = error;

      // Samples are updated on the fetching thread; the tree fields are set only inside the posted
      // runnable.
      updateSamples(infos);

      postResult(() -> {
        // On failure the children become problem nodes; otherwise each listing warning becomes an
        // ErrorNode without a retry action.
        if (failure != null)
          children = ConnectionProblems.createProblems(AgentAttachNode.this, connection, failure);
        else {
          children = warnings.stream()
              .map(q -> new ErrorNode(AgentAttachNode.this, q, null))
              .toList();
        }
        loaded = true;
        processes = infos;
      });
    }
  }
}
