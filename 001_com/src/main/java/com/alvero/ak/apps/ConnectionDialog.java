/*
 * Edits a ConnectionProfile in a tabbed dialog. The pages shown depend on whether the profile uses
 * a controller, a broker or a direct connection, and the SSH tunnel page is added in every case.
 * Every page loads from the given profile. buildConnection then has each page save in turn into a
 * fresh profile that keeps the same instance id, and it stops at the first validation error. ok
 * stores the result in the job queue and keeps it for getSavedConnection. When opened with an
 * error, the dialog shows it in a problem panel above the tabs and selects the tab that matches
 * it.
 */
package com.alvero.ak.apps;

import com.alvero.connection.wizard.ConnectionBrokerPage;
import com.alvero.broker.wizard.ConnectionPage;
import com.alvero.connection.wizard.DirectConnectPage;
import com.alvero.remote.wizard.ResultProvider;
import com.alvero.connection.wizard.SshSettingsPanel;
import com.alvero.connection.wizard.SshTunnelPanel;
import com.alvero.connection.wizard.ValidationException;
import com.alvero.remote.ConnectionProfile;
import com.alvero.remote.ControllerException2;
import com.alvero.remote2.SessionGroup;
import com.alvero.sftp.ConnectionSpec;
import com.alvero.sftp.SftpIOException;
import com.alvero.session.ProfilerSession;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.ActionKind;
import com.alvero.ui.ClosableTabbedPane;
import com.alvero.ui.Dimens;
import com.alvero.ui.IconSet;
import com.alvero.ui.OtherDialogPanel;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.Dialogs;

import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConnectionDialog extends OtherDialogPanel implements ResultProvider {
    @NotNull
    private final ArrayList<ConnectionPage> panels = new ArrayList<>();
    @NotNull
    public final ProfilerSession context;
    @NotNull
    private final ConnectionProfile connection;
    @NotNull
    private final ClosableTabbedPane tabs;
    /**
     * Exists only when the dialog was opened with an error. Otherwise showProblem does nothing,
     * and that includes Test Connection results.
     */
    @Nullable
    private final ReportBuilder problemPanel;
    @Nullable
    private ConnectionProfile savedConnection;

    public ConnectionDialog(@NotNull ProfilerSession context, @NotNull ConnectionProfile connection, @Nullable Throwable error) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (connection == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            this.context = context;
            this.connection = connection;
            // The controller flag is checked before the broker flag, so a profile with both set
            // gets the controller pages.
            if (connection.isUseController()) {
                this.panels.add(new SshSettingsPanel(context));
                this.panels.add(RemoteJavaOptions.create(context, this));
            } else if (connection.isUseBroker()) {
                this.panels.add(new ConnectionBrokerPage());
            } else {
                this.panels.add(new DirectConnectPage());
            }

            // The tunnel page is always added, and always last.
            this.panels.add(new SshTunnelPanel(context));
            this.tabs = new ClosableTabbedPane() {
                @Override
                public boolean isTabClosable(int index) {
                    // Tabs cannot be closed, which keeps tab indices aligned with the panels list.
                    return false;
                }
            };

            for (ConnectionPage provider : this.panels) {
                // Each page fills its fields from the profile being edited before its component is
                // tagged, padded and added as a tab.
                provider.load(connection);
                JComponent component = provider.getComponent();
                UsageStatistics.withClassName(component, provider.getClass());
                component.setBorder(BorderFactory.createEmptyBorder(Dimens.scaled(1.0), Dimens.scaled(1.0), Dimens.scaled(1.0), Dimens.scaled(1.0)));
                this.tabs.addTab(provider.getTitle(), component);
            }

            this.tabs.setSelectedIndex(0);
            if (error != null) {
                this.problemPanel = new ReportBuilder();
                // getPanel switches tabs as a side effect, so this selection overrides the default
                // first tab.
                this.selectTabForError(error, connection);
                this.add(this.problemPanel, "North");
                this.showProblem(error.getMessage());
            } else {
                this.problemPanel = null;
            }

            this.add(this.tabs);
            this.setExtraButtons(new MenuAction[]{new TestConnectionAction()});
            this.setDefaultButtons();
            this.setHelpAction(ActionKind.REMOTE_PROFILING);
        }
    }

    /**
     * A null message means success and shows the OK icon with a fixed text; a non-null message
     * shows the error icon and the message.
     */
    private void showProblem(@Nullable String message) {
        if (this.problemPanel != null) {
            this.problemPanel.clear();
            IconSet iconSet = this.context.getThreadPool();
            this.problemPanel.addIcon(message != null ? iconSet.errorIcon : iconSet.markOkIcon);
            this.problemPanel.addSpacing(Dimens.SPACING_XS);
            this.problemPanel.addLines(message != null ? message : "No problems were found");
            this.problemPanel.revalidate();
            this.validate();
            this.repaint();
        }
    }

    @NotNull
    <T extends ConnectionPage> T getPanel(@NotNull Class<T> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            for(int i = 0; i < this.panels.size(); ++i) {
                ConnectionPage panel = (ConnectionPage)this.panels.get(i);
                if (clazz.isInstance(panel)) {
                    this.tabs.setSelectedIndex(i);
                    T result = clazz.cast(panel);
                    if (result == null) {
                        throw new IllegalStateException("Method must not return null");
                    }
                    return result;
                }
            }

            throw new IllegalStateException("Unexpected class: " + clazz);
        }
    }

    private void selectTabForError(@NotNull Throwable error, @NotNull ConnectionProfile settings) {
        if (error == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (settings == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            // RemoteJavaOptions is added only in controller mode, so this branch relies on the
            // profile using a controller; otherwise getPanel throws.
            if (error instanceof ControllerException2) {
                this.getPanel(RemoteJavaOptions.class);
            }

            if (error instanceof SftpIOException) {
                SftpIOException e = (SftpIOException)error;
                ConnectionSpec spec = e.spec;
                SessionGroup session = settings.getTunnel();
                // Only tunnel errors lead to a row selection; with no tunnel in use, or no session
                // group, nothing more happens.
                if (!settings.isUseTunnel() || session == null) {
                    return;
                }

                ArrayList<ConnectionSpec> hosts = session.getNodes();

                for(int i = 0; i < hosts.size(); ++i) {
                    // Compares each tunnel node's getHostPort with the failing spec's and selects
                    // the first matching row in the tunnel page.
                    if (((ConnectionSpec)hosts.get(i)).getHostPort().equals(spec.getHostPort())) {
                        this.getPanel(SshTunnelPanel.class).selectHostRow(i);
                        break;
                    }
                }
            }

        }
    }

    @Override
    @Nullable
    public ConnectionProfile getResult2() {
        return this.buildConnection();
    }

    @Nullable
    ConnectionProfile buildConnection() {
        // A fresh profile: only the instance id is carried over, and every other value comes from
        // what the pages save.
        ConnectionProfile settings = new ConnectionProfile();
        settings.setInstanceId(this.connection.getInstanceId());

        for (ConnectionPage panel : this.panels) {
            try {
                panel.save(settings);
            } catch (ValidationException e) {
                // "Fix" (index 0) selects the failing page's tab and focuses the offending
                // component. null is returned either way, so callers treat the profile as not
                // built.
                if (Dialogs.showOptionDialog(e.message, "Error - Sample Tracer 2024.9-b159", new String[]{"Fix", "Cancel"}, 0, this.context.getThreadPool().dialogErrorIcon) == 0) {
                    this.getPanel(panel.getClass());
                    SwingUtils.requestFocusSafely(e.component);
                }

                return null;
            }
        }

        return settings;
    }

    @Override
    public void ok() {
        ConnectionProfile settings = this.buildConnection();
        // With invalid input the dialog stays open and nothing is saved.
        if (settings != null) {
            this.context.getJobQueue().save(settings);
            this.savedConnection = settings;
            super.ok();
        }
    }

    @NotNull
    public ConnectionProfile getSavedConnection() {
        // Requires an earlier successful ok. Without one it reaches Checks.fail and, if that
        // returns, the IllegalStateException below.
        if (this.savedConnection == null) {
            Checks.fail();
        }

        ConnectionProfile saved = this.savedConnection;
        if (saved == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return saved;
        }
    }

    /**
     * Tests the pages' current, unsaved contents through buildConnection, so validation prompts
     * can appear, and reports its outcome through showProblem.
     */
    class TestConnectionAction extends ConnectionTestAction {
        TestConnectionAction() {
            super(ConnectionDialog.this.context);
            this.setText("Test Connection");
        }

        @Override
        @Nullable
        protected ConnectionProfile createSettings() {
            return ConnectionDialog.this.buildConnection();
        }

        @Override
        protected void showMessage(@Nullable String message) {
            ConnectionDialog.this.showProblem(message);
        }
    }
}
