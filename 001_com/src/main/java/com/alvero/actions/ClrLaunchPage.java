/*
 * Lets the user pick a .NET executable, its arguments, a working directory and profiler startup
 * options, then launches it under profiling. perform opens a ClrStandaloneSettings dialog, which
 * loads and saves its fields in the preference store under keys prefixed by one settings id.
 * onSubmit validates the input and saves the options. It then queues startApplication on the event
 * queue. startApplication runs a BackgroundTask that asks the DotNetProfilingController to start a
 * session and waits for the profiled process to connect on the returned port.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.appserver.FileUtils;
import com.alvero.clr.ClrStartupOptionsPanel;
import com.alvero.clr.DotNetProfilingController;
import com.alvero.injection.ServiceComponent;
import com.alvero.registry.LocalizedString;
import com.alvero.registry.PreferenceStore;
import com.alvero.registry.StringSetting;
import com.alvero.support.CommandLines;
import com.alvero.support.Platform;
import com.alvero.support.SessionUtils;
import com.alvero.support.SnapshotException;
import com.alvero.ui.ActionResources;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.Anchor;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.BaseDialog;
import com.alvero.ui.FileChooserDialog;
import com.alvero.ui.ProfileModelPanel;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.SearchPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TextField;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class ClrLaunchPage extends AppAction {
    @NotNull
    private final ServiceComponent profiler;
    @NotNull
    private final DotNetProfilingController clrSupport;

    public ClrLaunchPage(@NotNull final ServiceComponent profiler) {
        if (profiler == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        this.profiler = profiler;
        this.clrSupport = profiler.getClr();
        setName(".NET executable...");
        setDescription("Start .NET executable with profiling");
    }

    @Override
    public void perform(@NotNull final ActionContext context) {
        if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // Every preference key the dialog uses is built from this prefix, for example
        // "profile-clr-standalone.args". Changing it means previously saved entries are no longer
        // read. Passing null leaves the dialog without a default executable.
        final String settingsId = "profile-clr-standalone";
        final ClrStandaloneSettings settings = new ClrStandaloneSettings(settingsId, null);
        settings.showWithTitle("Profile .NET Executable");
    }

    /**
     * The command line is the executable followed by the tokens CommandLines.split produces from
     * args. The environment comes from the startup-options model that the dialog edited. An empty
     * port from startSession stops the task with a SnapshotException naming the executable. Any
     * other port is handed to SessionUtils.waitForSession together with the same progress object.
     */
    private void startApplication(@NotNull final String executable,
                                  @NotNull final String args,
                                  @NotNull final String workingDir,
                                  @NotNull final FileUtils environment) {
        if (executable == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (args == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (workingDir == null) throw new IllegalArgumentException("Parameter 3 must not be null");
        if (environment == null) throw new IllegalArgumentException("Parameter 4 must not be null");

        new BackgroundTask("Starting Application...", 1, (final AnalysisProgress progress) -> {
            progress.setIndeterminate(true);

            progress.setStatusText("Launching " + executable);
            final List<String> cmd = CommandLines.split(args);
            // Inserting at index 0 puts the executable before its arguments, so args "-v in.txt"
            // become [executable, -v, in.txt] if split breaks on spaces. This needs split to
            // return a mutable list.
            cmd.add(0, executable);
            final String port = clrSupport.startSession(cmd, workingDir, environment.getEnvironment());
            if (port.isEmpty()) {
                throw new SnapshotException("Cannot run " + executable);
            }

            progress.setStatusText("Connecting to the profiled application");
            SessionUtils.waitForSession(profiler, progress, port);
        });
    }

    /**
     * Modal settings dialog that owns the three path and argument fields and the startup-options
     * editor. It persists their values through the preference store, and its submit step triggers
     * the launch.
     */
    private final class ClrStandaloneSettings extends BaseDialog {
        @NotNull
        private final LocalizedString executablesOption;
        @NotNull
        private final LocalizedString argsOption;
        @NotNull
        private final LocalizedString workingDirsOption;
        @NotNull
        private final StringSetting startupOptions;
        /**
         * May be null. It is handed to the executable SearchPanel together with the stored
         * executables option.
         */
        @Nullable
        private final String defaultExecutable;

        @NotNull
        private final ClrExecutablePanel settingsPanel;
        @NotNull
        private final FileUtils startupOptionsModel;
        @NotNull
        private final ClrStartupOptionsPanel optionsEditor;

        /**
         * Stacks a label and then its input for the executable, the arguments and the working
         * directory, in that order. The two path inputs get a browse button that fills their text
         * field from a file chooser. It reads the enclosing dialog's options and
         * defaultExecutable, so they must be assigned before this panel is built.
         */
        private final class ClrExecutablePanel extends JPanel {
            @NotNull
            private final SearchPanel executablePathField;
            @NotNull
            private final TextField argsField;
            @NotNull
            private final SearchPanel workingDirField;

            public ClrExecutablePanel() {
                super(new GridBagLayout());

                final IconSet iconSet = profiler.getIconSet();
                final PreferenceStore registry = profiler.getRegistry();
                final ProfileModelPanel fileHistory = profiler.getFileHistory();

                executablePathField = new SearchPanel(executablesOption, defaultExecutable);
                add(SwingUtils.createLabelFor("Path to program executable:{e}", executablePathField.textField), new GridConstraints(0, 0, 2, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
                // Only the width is fixed, at 550. The height stays the component's own preferred
                // height, so all three inputs line up at the same width.
                executablePathField.setPreferredSize(new Dimension(550, executablePathField.getPreferredSize().height));
                executablePathField.submitButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        final FileChooserDialog chooser = new FileChooserDialog(FileChooserDialog.ChooserMode.OTHER_DIR, iconSet, registry, fileHistory);
                        chooser.setTitle("Choose Executable to Profile");

                        // On Windows the list holds the .exe filter followed by accept-all.
                        // Elsewhere it holds accept-all only, so the capacity of 2 covers both
                        // cases.
                        final List<FileFilter> filters = new ArrayList<FileFilter>(2);
                        if (Platform.current().isWindows()) {
                            filters.add(new FileFilter() {
                                @Override
                                public boolean accept(final File f) {
                                    // Missing paths are rejected. Directories are accepted so the
                                    // user can browse into them. A file is shown only if its name
                                    // ends with ".exe".
                                    if (!f.exists()) return false;
                                    if (f.isDirectory()) return true;
                                    return f.getName().endsWith(".exe");
                                }

                                @Override
                                public String getDescription() {
                                    return "Executable files (*.exe)";
                                }
                            });
                        }
                        filters.add(chooser.getFileChooser().getAcceptAllFileFilter());
                        chooser.setFileFilters(filters.toArray(new FileFilter[]{}));

                        // The text field changes only when the chooser is confirmed. Cancelling
                        // keeps whatever path was typed or stored before.
                        if (chooser.confirm("Choose")) {
                            final String path = com.alvero.support.FileUtils.toPath(chooser.getSelectedPath());
                            executablePathField.textField.setText(path);
                        }
                    }
                });

                add(executablePathField, new GridConstraints(0, 1, 2, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, 10, 0)));

                argsField = new TextField(argsOption, null);
                add(SwingUtils.createLabelFor("Program arguments:{m}", argsField), new GridConstraints(0, 2, 2, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
                argsField.setPreferredSize(new Dimension(550, argsField.getPreferredSize().height));

                add(argsField, new GridConstraints(0, 3, 2, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, 10, 0)));
                workingDirField = new SearchPanel(workingDirsOption, null);
                add(SwingUtils.createLabelFor("Working directory:{W}", workingDirField.textField), new GridConstraints(0, 4, 2, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
                workingDirField.setPreferredSize(new Dimension(550, workingDirField.getPreferredSize().height));
                workingDirField.submitButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        final FileChooserDialog chooser = new FileChooserDialog(FileChooserDialog.ChooserMode.OTHER_DIR, iconSet, registry, fileHistory);
                        chooser.setTitle("Choose Application Working Directory");
                        // Unlike the executable chooser, this one allows only directories to be
                        // selected.
                        chooser.setSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);
                        if (chooser.confirm("Choose")) {
                            final String path = com.alvero.support.FileUtils.toPath(chooser.getSelectedPath());
                            workingDirField.textField.setText(path);
                        }
                    }
                });
                add(workingDirField, new GridConstraints(0, 5, 2, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, 10, 0)));
            }
        }

        /**
         * The three options and defaultExecutable are assigned before ClrExecutablePanel is
         * constructed, because that panel's constructor reads them. The "-v2" startup-options key
         * falls back to "alloc=heap_sampling,cpu=tracing,recursive" when nothing is stored.
         */
        public ClrStandaloneSettings(@NotNull final String id, @Nullable final String defaultExecutable) {
            if (id == null) throw new IllegalArgumentException("Parameter 1 must not be null");
            final PreferenceStore registry = profiler.getRegistry();
            this.startupOptions = new StringSetting(registry, id + ".startup-options-v2", "alloc=heap_sampling,cpu=tracing,recursive");

            this.executablesOption = new LocalizedString(registry, id + ".executables");
            this.argsOption = new LocalizedString(registry, id + ".args");
            this.workingDirsOption = new LocalizedString(registry, id + ".working-dirs");

            final AppAction profileAction = getPrimaryAction();
            profileAction.setName("Profile{P}");
            profileAction.setSmallIcon(profiler.getIconSet().mainIcon);
            this.defaultExecutable = defaultExecutable;

            final JPanel dialogContents = new JPanel(new GridBagLayout());
            this.settingsPanel = new ClrExecutablePanel();
            setInitialFocus(settingsPanel.executablePathField.textField);
            dialogContents.add(settingsPanel, new GridConstraints(0, 1, 1, 1, 1, 0, Anchor.CENTER, Fill.HORIZONTAL));
            // The model starts from the stored option string. The editor works on this model, and
            // startApplication later reads its environment from the same instance.
            this.startupOptionsModel = new FileUtils(startupOptions.getValue());
            this.optionsEditor = new ClrStartupOptionsPanel(startupOptionsModel, profiler.getIconSet());
            dialogContents.add(optionsEditor, new GridConstraints(0, 2, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));
            add(dialogContents, BorderLayout.CENTER);

            addActions(new AppAction[]{optionsEditor.createRevertAction()});

            // Called after all contents and the extra revert action are added, so the layout
            // includes them.
            layoutDialog();
            setHelpTopic(ActionResources.DotNetProfilerTopics.profileLocalStandalone);
        }

        /**
         * Validation failures are raised as SnapshotException, before the launch is scheduled. The
         * startup options are applied and saved before the working directory is checked, so they
         * persist even when that check then fails. An empty working directory is allowed and
         * passed on as an empty string. A non-empty one must exist.
         */
        @Override
        public void onSubmit() {
            final String executable = settingsPanel.executablePathField.textField.getText();
            if (executable.isEmpty()) {
                throw new SnapshotException("Please specify the executable");
            }
            if (!new File(executable).isFile()) {
                throw new SnapshotException("The specified executable does not exist");
            }
            // applyOptions moves the editor's state into the model first, so the saved text is
            // what the next dialog opens with.
            optionsEditor.applyOptions();
            startupOptions.setValue(startupOptionsModel.getText());
            final String args = settingsPanel.argsField.getText();
            final String workingDir = settingsPanel.workingDirField.textField.getText();
            if (!workingDir.isEmpty() && !new File(workingDir).exists()) {
                throw new SnapshotException("The specified working directory does not exist");
            }
            // invokeLater runs the launch only after this handler and super.onSubmit have
            // returned. The captured executable, args and directory are the values validated
            // above.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    startApplication(executable, args, workingDir, startupOptionsModel);
                }
            });
            super.onSubmit();
        }
    }
}
