/*
 * Profiles ASP.NET applications hosted in IIS by switching profiling on or off from a dialog. The
 * menu item is a check item, checked when the profiler runs with administrator rights and the CLR
 * controller reports profiling active. performAction first requires administrator rights and
 * offers a restart, then requires isStartupProfilingEnabled, and only then opens IisDialog. The
 * dialog reads the profiling state once and offers either a start action with an options editor or
 * a stop action. Each action runs its controller call under a progress dialog, reads the state
 * again to choose between a notification and an error dialog, and then sets the dialog result.
 */
package com.alvero.actions;

import com.alvero.Natives;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ak.notification.Level;
import com.alvero.ak.notification.MessageSink;
import com.alvero.ak.notification.Notification;
import com.alvero.appserver.AgentOptions;
import com.alvero.clr.ClrProfilingController;
import com.alvero.clr.StartupOptionsPanel2;
import com.alvero.di.AppComponent2;
import com.alvero.prefs.PreferenceEntry;
import com.alvero.ui.ActionKind;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.HyperlinkListener;
import com.alvero.ui.IconSet;
import com.alvero.ui.OtherDialogPanel;
import com.alvero.ui.Position;
import com.alvero.ui.ProgressDialog;
import com.alvero.util2.Dialogs;
import com.alvero.util2.FileAccessException;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class IisApplicationAction extends MenuAction {
    private @NotNull final AppComponent2 context;
    private @NotNull final IconSet uiContext;
    private @NotNull final ClrProfilingController clrSettings;

    public IisApplicationAction(@NotNull AppComponent2 context) {
        super(Kind.CHECK);
        this.context = context;
        uiContext = context.getThreadPool();
        clrSettings = context.getClrRegistry();

        setText("IIS Application...");
        setShortDescription("Profile ASP.NET applications in IIS");
    }

    @Override
    public void updateState(@NotNull ActionContext actionContext) {
        // Both conditions are required, so a session without administrator rights always shows
        // unchecked, even while profiling is active.
        setChecked(Natives.isAdministrator() && clrSettings.isProfilingActive());
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
        if (!Natives.isAdministrator()) {
            // Button index 0 is "Restart as Administrator"; Cancel or any other result returns
            // without opening the dialog.
            int option = Dialogs.showMessageOptionDialog(
                    "This action requires administrative privileges.\n\n"
                            + "Restart the profiler as administrator and repeat the action.",
                    "Error - AlveRo Java Profiler 2024.9-b159",
                    new String[]{"Restart as Administrator", "Cancel"},
                    0,
                    uiContext.dialogErrorIcon,
                    null,
                    true);

            if (option == 0) clrSettings.restartAsAdministrator();
            return;
        }

        // A false result aborts the action with an exception whose message says IIS is not
        // installed.
        if (!clrSettings.isStartupProfilingEnabled()) {
            throw new FileAccessException("Internet Information Services (IIS) are not installed");
        }

        new IisDialog().addButton("Profile IIS Application");
    }

    private final class IisDialog extends OtherDialogPanel {
        private @NotNull final AgentOptions optionsModel;
        private @NotNull final StartupOptionsPanel2 optionsEditor;
        private @NotNull final PreferenceEntry startupOptions;
        /**
         * Captured once in the constructor; it picks the button set, and both actions' updateState
         * read this value, so their enabled state stays fixed while the dialog is open even if the
         * controller state changes.
         */
        private final boolean iisEnabled;

        public IisDialog() {
            startupOptions = new PreferenceEntry(
                context.getRegistry(),
                "profile-iis.startup-options",
                "alloc_each=10,alloc_size_limit=4096,tracing,recursive");
            optionsModel = new AgentOptions(startupOptions.getValue());
            iisEnabled = clrSettings.isProfilingActive();
            optionsEditor = new StartupOptionsPanel2(optionsModel, uiContext);

            JPanel center = new JPanel(new GridBagLayout());

            // When profiling is already active, only Stop and Cancel are offered and the options
            // editor is left out of the panel, so no options can be edited or reverted in that
            // mode.
            if (iisEnabled) {
                StopIisProfilingAction action = new StopIisProfilingAction();
                setButtons(action, getCancelAction());
                setDefaultAction(action);
            } else {
                StartIisProfilingAction startAction = new StartIisProfilingAction();
                setButtons(startAction, getCancelAction());
                setDefaultAction(startAction);

                center.add(
                    optionsEditor,
                    new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));

                setExtraButtons(new MenuAction[] {optionsEditor.createRevertToDefaultAction()});
            }
            getCancelAction().setOwnSized(true);

            add(center, BorderLayout.CENTER);

            setHelpAction(ActionKind.DotNetTopics.PROFILE_LOCAL_IIS);
        }

        private class StartIisProfilingAction extends MenuAction {
            public StartIisProfilingAction() {
                setText("Start IIS Profiling");
                setSmallIcon(uiContext.startIcon);

                setEnabled(!iisEnabled);
            }

            @Override
            public void performAction(@NotNull ActionContext actionContext) {
                // Controls are applied to the model before the option string is stored and passed
                // to setEventFilter, so both receive the current edits.
                optionsEditor.applyControlsToSettings();
                startupOptions.setValue(optionsModel.joinOptions());

                new ProgressDialog(
                        "Start IIS Profiling...",
                        1,
                        progress -> clrSettings.setEventFilter(optionsModel.joinOptions()));

                // Success is judged by reading the controller state right after the ProgressDialog
                // is created, so this check relies on the task having finished by then.
                if (clrSettings.isProfilingActive()) {
                    MessageSink sink = context.getTaskRunner();
                    Notification notification = new Notification(Level.INFO);
                    // 10 * 1000 gives a timeout value of 10000.
                    notification.setTimeout(10 * 1000);
                    notification.setMessage("<b>IIS profiling has been enabled</b>. To profile your ASP.NET application\n"
                            + "open it in a browser and connect to it from <b> Monitor Applications</b> list.");
                    // Only the link id "close" is handled, and it removes this notification from
                    // the sink; any other id is ignored.
                    notification.addLinkListener(new HyperlinkListener() {
                        @Override
                        public void handleAction(@NotNull String id) {
                            if ("close".equals(id)) sink.removeNotification(notification);
                        }
                    });
                    sink.addNotification(notification);
                } else {
                    Dialogs.showErrorDialog("IIS profiling has not been enabled");
                }
                // Reached on both success and failure.
                IisDialog.this.setResult(0);
            }

            @Override
            public void updateState(@NotNull ActionContext actionContext) {
                setEnabled(!iisEnabled);
            }
        }

        private class StopIisProfilingAction extends MenuAction {
            public StopIisProfilingAction() {
                setText("Stop IIS Profiling");
                setSmallIcon(uiContext.stopIcon);

                setEnabled(iisEnabled);
            }

            @Override
            public void performAction(@NotNull ActionContext actionContext) {
                new ProgressDialog("Stop IIS Profiling...", 1, progress -> clrSettings.requestSnapshot());

                // Success here is the reverse of starting: profiling must no longer be active once
                // the task has run.
                if (clrSettings.isProfilingActive()) {
                    Dialogs.showErrorDialog("IIS profiling has not been disabled");
                } else {
                    MessageSink sink = context.getTaskRunner();
                    Notification notification = new Notification(Level.INFO);
                    notification.setTimeout(10 * 1000);
                    notification.setMessage("<b>IIS profiling has been disabled</b>.");
                    notification.addLinkListener(new HyperlinkListener() {
                        @Override
                        public void handleAction(@NotNull String id) {
                            if ("close".equals(id)) sink.removeNotification(notification);
                        }
                    });
                    sink.addNotification(notification);
                }
                IisDialog.this.setResult(0);
            }

            @Override
            public void updateState(@NotNull ActionContext actionContext) {
                setEnabled(iisEnabled);
            }
        }
    }
}
