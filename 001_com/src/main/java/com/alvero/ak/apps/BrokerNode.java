/*
 * Lists the applications registered with a remote broker and opens profiling sessions to them. The
 * constructor copies the profile's broker settings and credentials. BrokerRefresher.load then
 * registers the SSH endpoint and builds a UiController on first use; the controller's debounced
 * update stream calls load again. Load turns the broker's agent list into ProcessInfo objects and
 * publishes them through setOnLoad. The controller and subscription are shared by load, connect
 * and close: connect does nothing until load has created a controller, and close releases the
 * controller, the subscription and the endpoint.
 */
package com.alvero.ak.apps;

import com.alvero.actions.HelpAction;
import com.alvero.attach.AppDescriptor;
import com.alvero.attach.ProcessInfo;
import com.alvero.control.AgentClient;
import com.alvero.control.ConnectionException;
import com.alvero.control.UiController;
import com.alvero.f.websocket.ApiPath;
import com.alvero.control.websocket.Endpoint;
import com.alvero.license.LicenseUtil;
import com.alvero.protocol.cloud_ui.generated.BrkrAgent;
import com.alvero.protocol.generated.GetAgentInfoResponse;
import com.alvero.rx.Disposables;
import com.alvero.ssh.AgentAddress;
import com.alvero.ssh.SftpSessions;
import com.alvero.ssh.SshEndpoint;
import com.alvero.ssh.config.BrokerSettings;
import com.alvero.remote.ConnectionProfile;
import com.alvero.sftp.SftpIOException;
import com.alvero.sftp.SftpSession;
import com.alvero.ui.HelpLinks;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.icons.Icons;
import com.alvero.ui.session.SessionOpener;
import com.alvero.util2.Checks;
import com.alvero.util2.FileAccessException;
import com.alvero.util2.HostPort;
import com.alvero.util2.MathUtils;
import com.alvero.support.StringUtils;
import com.alvero.support.url.PathBuilder;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BrokerNode extends ConfigurableNode {
    @NotNull
    private final Refresher model;
    @NotNull
    private final Icon icon;
    @NotNull
    private final BrokerSettings brokerSettings;
    @Nullable
    private UiController controller;
    @Nullable
    private Disposable subscription;

    public BrokerNode(@NotNull ConnectionProfile config, @NotNull AppsPanel workspace) {
        super(config, workspace);
        // Assigned before the parameter checks; the inner refresher needs only the enclosing node.
        this.model = new BrokerRefresher();
        if (config == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (workspace == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.brokerSettings = config.getBrokerSettings();
        // The endpoint's credentials are replaced only when the profile carries its own.
        if (config.hasCredentials()) {
            this.brokerSettings.getEndpoint().setCredentials(config.getCredentials());
        }
        IconSet iconSet = workspace.session.getThreadPool();
        this.icon = new Icons.TextIcon(iconSet.broker, "Broker");
    }

    @Override
    @NotNull
    String getName() {
        String name = config.getName();
        if (name == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return name;
    }

    @Override
    @NotNull
    protected Icon getIcon() {
        Icon icon = this.icon;
        if (icon == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return icon;
    }

    @Override
    @NotNull
    protected String getSubtitle() {
        return "Applications connected to Broker";
    }

    @Override
    @NotNull
    Refresher getRefresher() {
        Refresher model = this.model;
        if (model == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return model;
    }

    @Override
    void connect(@NotNull ProcessInfo process, @Nullable String metaInfo) {
        if (process == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // With no controller, load has not succeeded yet or close has run, so the request is
        // silently ignored.
        if (this.controller == null) {
            return;
        }
        // Throws the supplied FileAccessException when the support status is expired, before any
        // dialog is shown.
        LicenseUtil.throwIfExpired(workspace.session.getLicenseManager().getSupportStatus(), () -> {
            return new FileAccessException("To use Acme Connection Broker, you should have an active support contract.");
        });
        // The client is built inside the progress dialog's task, and SessionOpener.open is queued
        // to the AWT event thread after dialog.flush.
        new ProgressDialog("Connecting to Application...", 1, dialog -> {
            AgentClient client = createConnectRequest(process);
            dialog.flush();
            EventQueue.invokeLater(() -> {
                SessionOpener.open(workspace.session, client);
            });
        });
    }

    @NotNull
    private AgentClient createConnectRequest(@NotNull ProcessInfo process) {
        if (process == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Both values come from toProcessList: the host is the agent's own address or the broker's
        // agent address, and the proxy path is the agent's broker-side proxy path.
        String host = process.getHost();
        if (host == null) {
            Checks.fail();
        }
        String guid = process.getProxyPath();
        if (guid == null) {
            Checks.fail();
        }
        // Builds a path that starts and ends with a slash, holding the broker path followed by the
        // agent's proxy path.
        String proxyPath = PathBuilder.create().leadingSlash(true)
            .append(this.brokerSettings.getPath())
            .append(guid)
            .trailingSlash(true)
            .build();

        Endpoint.Builder builder = Endpoint.builder().address(host, process.getPort())
            .path(proxyPath);
        // Uses the broker's auth token and the snapshot store GUID, with reconnect turned off for
        // this application session.
        AgentClient client = AgentClient.builder()
            .endpoint(builder)
            .authToken(this.brokerSettings.getAuthToken())
            .sessionGuid(getGuid2())
            .reconnect(false)
            .build();
        if (client == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return client;
    }

    @Override
    void close() {
        // Disconnecting and clearing the field lets the next load build a fresh controller and
        // subscription.
        if (this.controller != null) {
            this.controller.disconnect();
            this.controller = null;
        }
        Disposables.dispose(this.subscription);
        this.brokerSettings.getEndpoint().close();
    }

    /**
     * Loads the broker's agents. The registered flag tracks whether the endpoint has been
     * registered since construction or since the last failed session check.
     */
    private final class BrokerRefresher extends Refresher {
        boolean registered;

        private BrokerRefresher() {
            super();
            this.registered = false;
        }

        @Override
        protected int getRefreshInterval() {
            // With no extra entries, the wait between refreshes is 60 seconds; otherwise the base
            // interval applies, which is 20 seconds when children is not empty.
            return children.isEmpty() ? 60 : super.getRefreshInterval();
        }

        @Override
        synchronized void load() {
            SshEndpoint endpoint = brokerSettings.getEndpoint();
            String host = endpoint.getHost();
            // For two fixed host names, skips broker contact entirely. It shows a single entry
            // whose command opens the account migration help topic, and sets the fields directly
            // instead of through setOnLoad.
            if ("broker.acme.example".equals(host) || "devbroker.acme.example".equals(host)) {
                loaded = true;
                children = List.of(new ProcessEntry(BrokerNode.this, "",
                        new MenuCommand("Migrate your account to cloud.acme.example", () -> {
                            HelpAction.openHelpTopic(HelpLinks.Topics.ACCOUNT_MIGRATION);
                        })));
                return;
            }
            // The first load, or the first after a failed session check, registers the endpoint;
            // later loads check each open SFTP session instead.
            if (!this.registered) {
                try {
                    endpoint.register();
                } catch (SftpIOException ex) {
                    // A registration failure becomes error entries, and registered stays false, so
                    // the next refresh tries registering again.
                    setOnLoad(() -> {
                        children = ErrorEntries.of(BrokerNode.this, config, ex);
                        loaded = true;
                    });
                    return;
                }

                this.registered = true;
            } else {
                SftpSessions sessions = endpoint.getSessions();
                if (sessions != null) {
                    for (SftpSession session : sessions.all()) {
                        try {
                            session.verify();
                        } catch (SftpIOException ex) {
                            // drop the connection and register again on the next load
                            close();
                            this.registered = false;
                            // Returning here calls no setOnLoad, so the previously staged update
                            // stays in place.
                            return;
                        }
                    }
                }
            }
            List agentsList;
            ConnectionException failure;
            try {
                // The controller is created once and reused. Its updates are debounced to one
                // second and observed on the IO scheduler, and each one triggers load, so the list
                // follows broker changes between scheduled refreshes.
                if (BrokerNode.this.controller == null) {
                    AgentAddress address = endpoint.getAgentAddress();
                    Endpoint.Builder endpointBuilder = Endpoint.builder().address(address.host, address.getPort())
                        .path(brokerSettings.getPath())
                        .api(ApiPath.ui());
                    BrokerNode.this.controller = (UiController)UiController.builder().endpoint(endpointBuilder).authToken(brokerSettings.getAuthToken()).clientGuid(getGuid2()).build();
                    BrokerNode.this.subscription = BrokerNode.this.controller.updates().debounce(1L,TimeUnit.SECONDS).observeOn(Schedulers.io()).subscribe(v -> {
                        this.load();
                    });
                }
                agentsList = BrokerNode.this.controller.getAgents().getAgentsList();
                failure = null;
            } catch (ConnectionException ex) {
                // On failure the agent list is empty and the controller is dropped, so the next
                // load rebuilds it; connect stays inactive until then.
                agentsList = new ArrayList();
                failure = ex;
                if (BrokerNode.this.controller != null) {
                    BrokerNode.this.controller.disconnect();
                    BrokerNode.this.controller = null;
                }
            }
            List list = toProcessList(agentsList);
            final ConnectionException finalFailure = failure;
            // Staged for runOnLoad instead of being assigned now. On success, ErrorEntries.of
            // receives a null failure.
            setOnLoad(() -> {
                children = ErrorEntries.of(BrokerNode.this, config, finalFailure);
                processes = list;
                loaded = true;
            });
        }

        @NotNull
        private List<ProcessInfo> toProcessList(@NotNull List<BrkrAgent> agents) {
            if (agents == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            AgentAddress address = brokerSettings.getEndpoint().getAgentAddress();
            HostPort localAddress = new HostPort(address.host, address.getPort());
            ArrayList processes = new ArrayList<>();
            for (BrkrAgent agent : agents) {
                GetAgentInfoResponse info = agent.getInfo();
                HostPort agentAddress = agent.getAddress().isEmpty() ? localAddress : new HostPort(agent.getAddress(), 443);
                // Command-line arguments are joined with newlines into the app descriptor.
                String commandLine = StringUtils.join(info.getCommandLineList(), "\n", false);
                ProcessInfo process = new ProcessInfo(info.getPid(), info.getHostId(), new AppDescriptor(commandLine, info.getAppName()), info.getUser(), info.getPlatform(), agentAddress.host, agentAddress.port);
                // The agent path is the broker path, a slash, and the agent GUID: path "x" and
                // GUID "g" give "x/g".
                process.setAgentPath(brokerSettings.getPath() + "/" + info.getGuid());
                process.setProxyPath(agent.getProxyPath());
                // Rounded when the broker reports CPU usage; otherwise -1, the same value
                // updateCpuUsage sets when CPU times are unavailable.
                process.setCpuUsage(agent.hasCpuUsage() ? MathUtils.round(agent.getCpuUsage()) : -1);
                processes.add(process);
            }
            if (processes == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return processes;
        }
    }
}
