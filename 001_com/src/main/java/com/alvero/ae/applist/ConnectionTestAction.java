/*
 * Runs a connection test for a configuration supplied by a subclass, away from the UI thread, and
 * reports the outcome in a dialog. perform asks createSession for a Config, then runs a
 * BackgroundTask that checks one of three routes by connection type: an SSH tunnel (detect OS,
 * deploy, connect a channel), a broker that must list exactly one agent to open a UI connection
 * to, or a direct agent address. Any Throwable from the task is kept in a holder, not thrown. Once
 * the task ends uncancelled, onError gets the error or null, then an error or success dialog is
 * shown.
 */
package com.alvero.ae.applist;

import com.alvero.agent.session.CloudUiConnection;
import com.alvero.websocket.AgentEndpoint;
import com.alvero.websocket.WsPath;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.connection.AgentAddress;
import com.alvero.connection.BrokerAddress;
import com.alvero.connection.HostInfo;
import com.alvero.v.ssh.BrokerConfig;
import com.alvero.v.ssh.Config;
import com.alvero.v.ssh.SshConfig;
import com.alvero.v.ssh.SshController;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.Dialogs;
import com.alvero.support.SnapshotException;
import com.alvero.support.TimerHolder;
import com.alvero.support.Utils;
import com.alvero.ag.log.Logger2;
import com.alvero.ui.BackgroundTask;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

public abstract class ConnectionTestAction extends AppAction {
  protected static final String NO_PROBLEMS_MESSAGE = "No problems were found";

  @NotNull
  private final ServiceComponent settings;

  protected ConnectionTestAction(@NotNull ServiceComponent settings) {
    this.settings = settings;
    setName("Test Connection");
  }

  /**
   * Returning null aborts perform silently: no test runs, onError is not called and no dialog
   * appears.
   */
  protected abstract @Nullable Config createSession();

  /**
   * Called once per finished test, with null on success; not called when the test is cancelled or
   * createSession returned null.
   */
  protected abstract void onError(@Nullable Throwable e);

  @Override
  public void perform(@NotNull ActionContext context) {
    Config config = createSession();
    if (config == null) {
      return;
    }
    // Carries the failure out of the background lambda; it is read only after execute returns.
    TimerHolder<Throwable> error = new TimerHolder<>();
    // A cancelled task returns at once, so onError is skipped and no dialog is shown; the
    // checkCanceled calls between blocking steps are where cancellation can take effect.
    if (new BackgroundTask("Testing connection...", 1, progress -> {
      progress.setIndeterminate(true);
      try {
        // There is no default branch, so a connection type not listed here runs no check and is
        // reported as a success.
        switch (config.getConnectionType()) {
          case SSH_ACCESS:
          case AWS_TUNNEL:
            SshConfig sshConfig = config.getSshConfig();
            BrokerAddress brokerAddress = sshConfig.getTunnelAddress();
            // Proxy and local port are set on the tunnel address taken from sshConfig before the
            // controller is created from that same sshConfig.
            if (config.useProxy()) {
              brokerAddress.setProxy(config.getProxy());
            }
            brokerAddress.setLocalPort(config.getLocalPort());
            // try-with-resources closes the controller whether the steps finish, throw or are
            // cancelled; the final connect goes to the loopback address on the local port set
            // above.
            try (SshController controller = SshController.create(sshConfig)) {
              progress.checkCanceled();
              controller.detectOs();
              progress.checkCanceled();
              controller.deploy();
              progress.checkCanceled();
              controller.getChannels().connect("127.0.0.1", brokerAddress.getLocalPort());
              progress.checkCanceled();
            }
            break;
          case CONNECTION_BROKER:
            BrokerConfig brokerConfig = config.getBrokerConfig();
            BrokerAddress brokerAddress2 = brokerConfig.getBrokerAddress();
            if (config.useProxy()) {
              brokerAddress2.setProxy(config.getProxy());
            }
            brokerAddress2.connect();
            progress.checkCanceled();
            HostInfo[] hostInfo = brokerAddress2.getAgents();
            // Exactly one agent is required; zero or several agents both throw, and the exception
            // ends up in the error holder like any other failure.
            if (hostInfo.length != 1) {
              throw new SnapshotException("Invalid port number");
            }
            HostInfo target = hostInfo[0];
            AgentEndpoint.EndpointBuilder endpointBuilder = AgentEndpoint.newBuilder()
                .setHostAndPort(target.host, target.getPort())
                .setReverseProxyPath(brokerConfig.getPath())
                .setPath(WsPath.defaults());
            // The connection is opened and closed right away; a successful connect() is the whole
            // test, so the body does nothing.
            try (CloudUiConnection connection = CloudUiConnection.builder()
                .setEndpoint(endpointBuilder)
                .setAccessToken(brokerConfig.getAccessToken())
                .setName(settings.getInstallation().getGuid())
                .connect()) {
              Utils.noOp();
            }
            break;
          case DIRECT_CONNECT:
            AgentAddress agentAddress = config.getAgentAddress();
            if (config.useProxy()) {
              agentAddress.setProxy(config.getProxy());
            }
            // The finally block closes the address even when connect or the cancel check throws.
            try {
              agentAddress.open();
              agentAddress.connect();
              progress.checkCanceled();
            } finally {
              agentAddress.close();
            }
            break;
        }
      } catch (Throwable e) {
        // Every failure, Errors included, is stored rather than propagated, so it reaches the
        // error dialog below.
        error.set(e);
      }
    })
        .execute() == BackgroundTask.CANCELLED) {
      return;
    }
    Throwable theError = error.get();
    if (theError != null) {
      // Order on failure: log, notify the subclass, then show the error dialog.
      Logger2.error("The connection test failed", theError);
      onError(theError);
      ConnectionDialog.showErrorDialog(theError, settings.getIcons());
    } else {
      onError(null);
      // Success dialog with a single Close button, owned by the main window's frame.
      Dialogs.showDialog("No problems were found", "Test Connection", new String[]{"Close"}, 0, settings.getMainWindow().getFrame(), null);
    }
  }
}
