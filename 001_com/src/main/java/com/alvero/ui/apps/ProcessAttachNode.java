/*
 * Lists and attaches to processes through a RemoteAgent built from the descriptor's agent
 * settings. The loader creates, initializes and starts the agent lazily, then lists its
 * applications. After a RemoteAgentException it drops the agent so that the next load builds a
 * fresh one. connect does nothing until an agent exists. It tunnels to processes that already have
 * an agent, and otherwise attaches one and then tunnels using the marker and port from the attach
 * result. close closes the current agent.
 */
package com.alvero.ui.apps;

import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.Session;
import com.alvero.util.IdeConnectionException;
import com.alvero.util2.log.Log;
import com.alvero.util.ClientOpener;
import com.alvero.attach.ProcessInfo;
import com.alvero.attach.ProcessList;
import com.alvero.client.AgentClient;
import com.alvero.connection.AttachResult;
import com.alvero.remote.RemoteAgentException;
import com.alvero.remote.agent.AgentCallException;
import com.alvero.remote.agent.AgentDescriptor;
import com.alvero.remote.agent.AgentSettings;
import com.alvero.remote.agent.RemoteAgent;
import com.alvero.remote.connection.Connection;
import com.alvero.remote.connection.ConnectionException;

import java.net.InetSocketAddress;
import java.util.List;

final class ProcessAttachNode extends EditableNode {
  private final @NotNull AppNode.Refresher   loader = new ProcessAttachNode.AgentLoader();
  /**
   * The field is null before the first load and after a RemoteAgentException, and it is set only
   * by the loader.
   */
  private @Nullable RemoteAgent              agent;
  private final @NotNull AgentSettings attachConfig;

  public ProcessAttachNode(final @NotNull AgentDescriptor descriptor, final @NotNull ConnectionsPanel controlPanel) {
    super(descriptor, controlPanel);
    this.attachConfig = descriptor.getAgentSettings();

    // The extra parameter, when present, is added before the main parameter, so the order is
    // extra, then main.
    if (descriptor.hasExtraParameter()) {
      this.attachConfig.getParameters().add(descriptor.getExtraParameter());
    }

    this.attachConfig.getParameters().add(descriptor.getParameter());
  }

  @Override
  @NotNull String getName() {
    return this.descriptor.getName();
  }

  @Override
  @NotNull Refresher getRefresher() {
    return this.loader;
  }

  @Override
  void connect(final @NotNull ProcessInfo jvmInfo, final @Nullable String displayName) {
    // Without an agent the call returns silently.
    if (this.agent == null) {
      return;
    }

    if (jvmInfo.hasAgent()) {
      
      Checks.validate(displayName);
    }

    if (jvmInfo.hasAgent()) {
      final String sessionId = Checks.check(jvmInfo.getMarker());
      new ProgressDialog("Connecting to Application...", 1, session -> this.connectToProcess(jvmInfo.getPort(), sessionId, this.agent.getConnection(), session)
      );
    } else {
      // The display name is passed to the attach as agent options.
      this.attachAgent(jvmInfo.pid, jvmInfo.getTitle(), displayName);
    }
  }

  private void attachAgent(final int pid, final String processTitle, final @Nullable String agentOptions) {
    Checks.check(this.agent);
    Log.info("Attaching agent to: PID=" + pid + " " + processTitle);
    new ProgressDialog("Connecting to Application...", 0, session -> {
          session.setText("Attaching profiler agent...");
          session.setIndeterminate(true);

          final AttachResult attachResult;
          try {
            attachResult = this.agent.attach(pid, agentOptions);
          } catch (final ConnectionException | AgentCallException e) {
            Log.error(e);
            throw new IdeConnectionException(e.getMessage());
          }

          if (attachResult.isFailed()) {
            this.showAttachError(":\n\n" + attachResult.getErrorMessage(), MenuIcons.remoteProfiling);
          } else {
            // The loader is invalidated on success whether or not a client can be opened
            // afterwards.
            this.loader.invalidate();
            final int markerPid = attachResult.getPort();
            final String marker = attachResult.getMarker();
            // A client is opened only when the result has a nonzero port and a marker, and
            // otherwise only a warning is logged.
            if (markerPid != 0 && marker != null) {
              session.setText("Connecting to Application...");
              this.connectToProcess(markerPid, marker, this.agent.getConnection(), session);
            } else {
              Log.warn("Cannot find marker for pid=" + pid);
            }
          }
        }
    );
  }

  private void connectToProcess(final int agentPid, final @NotNull String sessionId, final @NotNull Connection agentConnection, final @NotNull Session session) {
    final int sessionPid;

    try {
      // The value returned by openTunnel becomes the client's port, while agentPid goes into the
      // client's address together with the connection host.
      sessionPid = agentConnection.openTunnel(sessionId, agentPid);
    } catch (final ConnectionException e) {
      // A tunnel that cannot be opened ends the task with the connection error wrapped as its
      // cause.
      throw new IdeConnectionException(e.getMessage(), e);
    }

    final AgentClient client;

    try {
      session.checkCanceled();
      final AgentClient.Builder clientBuilder = AgentClient.builder().withPort(sessionPid);
      client = (AgentClient)clientBuilder.withGuid(this.getGuid2()).build();
      client.connection = agentConnection;
      client.setAddress(new InetSocketAddress(agentConnection.getHost(), agentPid));
      session.checkCanceled();
    } catch (final RuntimeException e) {
      // the opened tunnel is released when the client could not be set up
      agentConnection.closeTunnel(sessionPid);
      throw e;
    }

    // Opening happens only after both cancel checks have passed and the tunnel is in place.
    ClientOpener.open(this.getSession(), client);
  }

  @Override
  void close() {
    if (this.agent != null) {
      this.agent.close();
    }
  }

  private final class AgentLoader extends Refresher {
    /**
     * These flags make initialize and start run once per agent instance, and they reset when the
     * agent is dropped.
     */
    boolean started = false;
    boolean initialized = false;

    private AgentLoader() {
    }

    @Override
    synchronized void load() {
      Exception error = null;
      ProcessList fill;

      try {
        if (ProcessAttachNode.this.agent == null) {
          ProcessAttachNode.this.agent = RemoteAgent.create(ProcessAttachNode.this.attachConfig);
        }

        if (!this.initialized) {
          ProcessAttachNode.this.agent.initialize();
          this.initialized = true;
        }

        if (!this.started) {
          ProcessAttachNode.this.agent.start();
          this.started = true;
        }

        fill = ProcessAttachNode.this.agent.listApplications();
      } catch (final AgentCallException e) {
        // An AgentCallException keeps the agent and yields an empty list with the error.
        fill = new ProcessList();
        error = e;
      } catch (final RemoteAgentException e) {
        fill = new ProcessList();
        error = e;
        // the agent is dropped so that the next refresh creates a new one
        this.initialized = false;
        this.started = false;
        // The reference is cleared before close so the field never points at a closed agent.
        final RemoteAgent agent = ProcessAttachNode.this.agent;
        ProcessAttachNode.this.agent = null;
        if (agent != null) {
          agent.close();
        }
      }

      // After a caught exception, fill is a new empty ProcessList, so the process list and its
      // error strings come from that.
      final List<ProcessInfo> apps = fill.getProcesses();
      final List<String> errors = fill.getErrors();
      final Exception finalError = error;
      this.updateSamples(apps);
      this.postUpdate(() -> {
            // An exception's rows come from NodeFactory, and otherwise each error string from the
            // list becomes one hintless row, so two strings give two rows.
            if (finalError != null) {
              ProcessAttachNode.this.errorNodes = NodeFactory.create(
                  ProcessAttachNode.this, ProcessAttachNode.this.descriptor, finalError);
            } else {
              ProcessAttachNode.this.errorNodes = errors.stream().<ErrorNode>map(s -> new ErrorNode(ProcessAttachNode.this, s, null)).toList();
            }

            ProcessAttachNode.this.loaded = true;
            ProcessAttachNode.this.apps = apps;
          }
      );
    }
  }
}
