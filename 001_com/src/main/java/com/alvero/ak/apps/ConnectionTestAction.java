/*
 * Runs a one-shot connection test for a connection profile supplied by a subclass, and reports the
 * outcome. performAction takes the profile from createSettings and, inside an indeterminate
 * progress dialog, tries one of three routes: a host controller, a broker, or a direct agent. Any
 * throwable is captured in a holder rather than thrown. After the dialog the failure or success is
 * logged and reported twice: to showMessage and in a modal dialog.
 */
package com.alvero.ak.apps;

import com.alvero.control.UiController;
import com.alvero.f.websocket.AgentEndpoint;
import com.alvero.f.websocket.ApiPath;
import com.alvero.di.AppComponent2;
import com.alvero.remote2.Endpoint;
import com.alvero.remote2.RemoteHost;
import com.alvero.remote2.SshEndpoint;
import com.alvero.remote.ConnectionProfile;
import com.alvero.remote.ControllerSession;
import com.alvero.remote.RemoteAccess;
import com.alvero.remote.RemoteController;
import com.alvero.ui.ProgressDialog;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.util2.Checks;
import com.alvero.util2.Dialogs;
import com.alvero.util2.FileAccessException;
import com.alvero.util2.FileFilterSelection;
import com.alvero.util.Noop;
import com.alvero.support.StringUtils;
import com.alvero.util2.log.Log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ConnectionTestAction extends MenuAction {
    protected static final String NO_PROBLEMS_MESSAGE = "No problems were found";
    private final @NotNull AppComponent2 application;

    protected ConnectionTestAction(@NotNull AppComponent2 application) {
        this.application = application;
        setText("Test Connection");
    }

    /**
     * A null profile ends the test before any dialog is shown.
     */
    protected abstract @Nullable ConnectionProfile createSettings();

    /**
     * Receives the failure message, or null after a successful test.
     */
    protected abstract void showMessage(@Nullable String message);

    @Override
    public void performAction(@NotNull ActionContext ctx) {
        ConnectionProfile sp = createSettings();
        if (sp == null) {
            return;
        }
        // Carries the throwable out of the progress-dialog lambda to the reporting code after it.
        final FileFilterSelection<Throwable> filterSelection = new FileFilterSelection<>();
        int res = new ProgressDialog("Testing connection...", 1, pc -> {
            pc.setIndeterminate(true);
            try {
                // Controller mode is checked first, then broker mode. Otherwise the profile must
                // be direct, or Checks.fail is called.
                if (sp.isUseController()) {
                    ControllerSession controllerSession = sp.getHostController();
                    RemoteHost controller = controllerSession.getEndPoint();
                    // The tunnel session is set on the endpoint before any connection is opened.
                    if (sp.isUseTunnel()) {
                        controller.setSession(sp.getTunnel());
                    }
                    // The controller is prepared and then released, and try-with-resources closes
                    // it even if either step throws.
                    try (RemoteController rc = RemoteController.connect(controllerSession)) {
                        pc.flush();
                        rc.prepare();
                        pc.flush();
                        rc.release();
                        pc.flush();
                    }
                } else if (sp.isUseBroker()) {
                    RemoteAccess brokerSession = sp.getBrokerOptions();
                    SshEndpoint broker = brokerSession.getEndPoint();
                    if (sp.isUseTunnel()) {
                        broker.setSession(sp.getTunnel());
                    }
                    broker.resolveEndpoints();
                    pc.flush();
                    Endpoint[] endpoints = broker.getEndpoints();
                    // The broker must resolve to exactly one endpoint; zero or several are
                    // rejected with "Invalid port number".
                    if (endpoints.length != 1) {
                        throw new FileAccessException("Invalid port number");
                    }
                    final Endpoint endpoint = endpoints[0];
                    // The agent endpoint combines the resolved host and port with the broker's
                    // reverse-proxy path and a new API path.
                    AgentEndpoint.Builder epa = AgentEndpoint.builder()
                        .setHostAndPort(endpoint.host, endpoint.getPort())
                        .setReverseProxyPath(brokerSession.getPath())
                        .setPath(ApiPath.create());
                    try (UiController ui = UiController.builder()
                        .setEndpoint(epa)
                        .setToken(brokerSession.getToken())
                        .setZone(application.getSnapshotStore().getGuid())
                        .build()) {
                        // opening the session is the whole test
                        Noop.run();
                    }
                } else {
                    if (!sp.isDirect()) {
                        Checks.fail();
                    }

                    RemoteHost existingHost = sp.getDirectAgent();
                    if (sp.isUseTunnel()) {
                        existingHost.setSession(sp.getTunnel());
                    }

                    // The host is closed in finally even when the reachability check or endpoint
                    // resolution throws.
                    try {
                        existingHost.checkReachable();
                        existingHost.resolveEndpoints();
                        pc.flush();
                    } finally {
                        existingHost.close();
                    }
                }
            } catch (Throwable tt) {
                filterSelection.set(tt);
            }
        }).getResult();
        // A result of -1 returns with no log entry and no dialog.
        if (res == -1) {
            return;
        }

        Throwable t = filterSelection.get();
        if (t != null) {
            Log.error("The connection test failed", t);
            // The message may be null. showMessage gets it as is, while the dialog falls back to
            // "Unknown error".
            String cm = t.getMessage();
            showMessage(cm);
            Dialogs.showOptionDialog(StringUtils.orDefault(cm, "Unknown error"), "Test Connection", new String[]{"Close"}, 0, application.getThreadPool().errorIcon);
        } else {
            // A null message tells the subclass that the test passed.
            showMessage(null);
            Dialogs.showOptionDialog(NO_PROBLEMS_MESSAGE, "Test Connection", new String[]{"Close"}, 0, application.getThreadPool().infoIcon);
        }
    }
}
