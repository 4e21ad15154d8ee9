/*
 * Collects a .NET executable path, program arguments, a working directory and profiler startup
 * options in a dialog, then launches that executable with profiling and opens a session for it.
 * performAction only builds ExecutableDialog. Its ok method checks the fields, stores the option
 * string in preferences and queues launchApplication, which does its work inside a progress task.
 * The launch asks the CLR controller for a process id and hands that id to
 * SessionUtils.openWhenReady. The options model is shared: the editor writes into it, ok saves its
 * joined form, and launchApplication reads it again when starting the process.
 */
package com.alvero.actions;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.appserver.AgentOptions;
import com.alvero.clr.ClrProfilingController;
import com.alvero.clr.StartupOptionsPanel2;
import com.alvero.di.AppComponent2;
import com.alvero.prefs.PreferenceEntry;
import com.alvero.registry.PreferenceStore;
import com.alvero.prefs.ProfilerSession;
import com.alvero.ui.ActionKind;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.FileDialogChooser;
import com.alvero.ui.FilterField;
import com.alvero.ui.FilterPanel;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.OtherDialogPanel;
import com.alvero.ui.Position;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.ViewNodeAdapter;
import com.alvero.util2.CommandLine;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;
import com.alvero.support.Platform;
import com.alvero.util2.SessionUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ".NET executable...". Launches a .NET executable with profiling.
 */
public class DotNetExecutableAction extends MenuAction {
    private @NotNull final AppComponent2 context;
    private @NotNull final ClrProfilingController clrSettings;

    public DotNetExecutableAction(@NotNull AppComponent2 context) {
        this.context = context;
        this.clrSettings = context.getClrRegistry();

        setText(".NET executable...");
        setShortDescription("Start .NET executable with profiling");
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
        // The prefix "profile-clr-standalone" names every preference the dialog keeps, and null
        // means the executable field starts with no default path.
        new ExecutableDialog("profile-clr-standalone", null /*no default exe path,*/)
                .addButton("Profile .NET Executable");
    }

    /**
     * Called from ok through invokeLater; every launch step runs inside the progress task given to
     * ProgressDialog.
     */
    private void launchApplication(
            @NotNull String exeName, @NotNull String args, @NotNull String workDir, @NotNull AgentOptions profilerOptions) {
        new ProgressDialog(
            "Starting Application...",
            1,
            progress -> {
                progress.setIndeterminate(true);

                String filename = exeName;

                progress.setDescription("Launching " + filename);

                // The command line is the split argument list with the executable inserted at
                // index 0, so args "-v input.txt" gives [exe, -v, input.txt] if splitArgs splits
                // on spaces; add(0, ...) needs splitArgs to return a list that accepts insertion.
                List<String> argv = CommandLine.splitArgs(args);
                argv.add(0, filename);
                // joinOptionsOrPlaceholder is used here, while ok stored the result of joinOptions
                // as the preference.
                String pid = clrSettings.launchProfiledProcess(argv, workDir, profilerOptions.joinOptionsOrPlaceholder());

                // An empty process id is the only failure checked, and it stops the task before
                // any connection attempt.
                if (pid.isEmpty()) {
                    throw new FileAccessException("Cannot run " + filename);
                }

                progress.setDescription("Connecting to the profiled application");

                SessionUtils.openWhenReady(context, progress, pid);
            });
    }

    /**
     * Dialog whose text fields and options editor are backed by preferences named from the prefix,
     * e.g. "profile-clr-standalone.executables", ".args", ".working-dirs" and ".startup-options".
     */
    private final class ExecutableDialog extends OtherDialogPanel {

        private @NotNull final ProfilerSession executablesSetting;
        private @NotNull final ProfilerSession argsSetting;
        private @NotNull final ProfilerSession workingDirsSetting;
        private @NotNull final PreferenceEntry startupOptions;
        private @Nullable final String defaultExecutable;
        private @NotNull final ExecutableFieldsPanel fieldsPanel;
        private @NotNull final AgentOptions optionsModel;
        private @NotNull final StartupOptionsPanel2 optionsEditor;

        public ExecutableDialog(@NotNull String settingNamePrefix, @Nullable String defaultExecutable) {
            PreferenceStore store = context.getRegistry();
            // The startup-options entry is created with the same option string that
            // IisApplicationAction uses for "profile-iis.startup-options".
            startupOptions = new PreferenceEntry(
                store,
                settingNamePrefix + ".startup-options",
                "alloc_each=10,alloc_size_limit=4096,tracing,recursive");
            executablesSetting = new ProfilerSession(store, settingNamePrefix + ".executables");
            argsSetting = new ProfilerSession(store, settingNamePrefix + ".args");
            workingDirsSetting = new ProfilerSession(store, settingNamePrefix + ".working-dirs");

            MenuAction okAction = getOkAction();
            okAction.setText("Profile{P}");
            okAction.setSmallIcon(context.getThreadPool().startIcon);

            this.defaultExecutable = defaultExecutable;

            JPanel center = new JPanel(new GridBagLayout());

            // Must be built after executablesSetting, argsSetting, workingDirsSetting and
            // defaultExecutable are assigned above, because its constructor reads those fields;
            // built earlier, it would receive null.
            fieldsPanel = new ExecutableFieldsPanel();

            // Keyboard focus starts in the executable path, the only field that ok requires.
            setFocusComponent(fieldsPanel.executableField.field);
            center.add(fieldsPanel, new GridConstraints(0, 1, 1, 1, 1.0, 0.0, Position.CENTER, Fill.HORIZONTAL));

            // The model is seeded from the stored option string, and the editor works on this same
            // instance, so ok can read the edits back after applyControlsToSettings.
            optionsModel = new AgentOptions(startupOptions.getValue());
            optionsEditor = new StartupOptionsPanel2(optionsModel, context.getThreadPool());
            center.add(
                optionsEditor, new GridConstraints(0, 2, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));

            add(center, BorderLayout.CENTER);

            // The revert button comes from the options editor and is added beside the standard
            // buttons.
            setExtraButtons(new MenuAction[] {optionsEditor.createRevertToDefaultAction()});
            setDefaultButtons();
            setHelpAction(ActionKind.DotNetTopics.PROFILE_LOCAL_STANDALONE);
        }

        private final class ExecutableFieldsPanel extends JPanel {
            private @NotNull final FilterPanel executableField;
            private @NotNull final FilterField argsField;
            private @NotNull final FilterPanel workingDirField;

            public ExecutableFieldsPanel() {
                super(new GridBagLayout());

                IconSet iconSet = context.getThreadPool();
                PreferenceStore preferences = context.getRegistry();
                ViewNodeAdapter viewAdapter = context.getEventManager();

                // The executable field receives defaultExecutable, which is null when the dialog
                // is opened from performAction; the working-directory field gets null explicitly.
                executableField = new FilterPanel(executablesSetting, defaultExecutable);
                add(
                    ComponentUtils.createLabelFor("Path to program executable:{e}", executableField.field),
                    new GridConstraints(0, 0, 2, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
                executableField.setPreferredSize(new Dimension(550, executableField.getPreferredSize().height));
                // The browse button writes the chosen path into the text field only when the
                // chooser is confirmed; cancelling leaves the field unchanged.
                executableField.button.addActionListener(e -> {
                            FileDialogChooser chooser = new FileDialogChooser(
                                FileDialogChooser.DirKind.OTHER_DIR, iconSet, preferences, viewAdapter);
                            chooser.setTitleText("Choose Executable to Profile");
                            // On Windows the list holds the ".exe" filter followed by the
                            // accept-all filter; on other platforms it holds only the accept-all
                            // filter.
                            ArrayList<FileFilter> filters = new ArrayList<>(2);
                            if (Platform.getCurrent().isWindows()) {
                                filters.add(new FileFilter() {
                                    @Override
                                    public boolean accept(File f) {
                                        // Nonexistent entries are rejected and directories are
                                        // accepted so the user can navigate; files match by a
                                        // case-sensitive ".exe" suffix, so "App.exe" passes but
                                        // "APP.EXE" does not.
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
                            filters.add(chooser.getChooser().getAcceptAllFileFilter());
                            chooser.setFilters(filters.toArray(new FileFilter[0]));

                            if (chooser.confirmOpen("Choose")) {
                                String path = FileUtils.getPath(chooser.getChosenFile());
                                executableField.field.setEditorText(path);
                            }
                        });
                add(executableField, new GridConstraints(
                        0, 1, 2, 1, 1.0, 0.0, Position.WEST, Fill.HORIZONTAL, new Insets(0, 0, 10, 0)));

                // A FilterField rather than a FilterPanel, so ok reads it with getEditorText
                // directly instead of through a field member.
                argsField = new FilterField(argsSetting, null);
                add(
                    ComponentUtils.createLabelFor("Program arguments:{m}", argsField),
                    new GridConstraints(0, 2, 2, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
                argsField.setPreferredSize(new Dimension(550, argsField.getPreferredSize().height));
                add(
                        argsField,
                        new GridConstraints(0, 3, 2, 1, 1.0, 0.0, Position.WEST, Fill.HORIZONTAL, new Insets(0, 0, 10, 0)));

                workingDirField = new FilterPanel(workingDirsSetting, null /*default working directory*/);
                add(
                    ComponentUtils.createLabelFor("Working directory:{W}", workingDirField.field),
                    new GridConstraints(0, 4, 2, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
                workingDirField.setPreferredSize(new Dimension(550, workingDirField.getPreferredSize().height));
                workingDirField.button.addActionListener(e -> {
                    FileDialogChooser chooser = new FileDialogChooser(
                        FileDialogChooser.DirKind.OTHER_DIR, iconSet, preferences, viewAdapter);
                    chooser.setTitleText("Choose Application Working Directory");
                    // Selection is limited to directories, because the result becomes the working
                    // directory of the launched process.
                    chooser.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);

                    if (chooser.confirmOpen("Choose")) {
                        String path = FileUtils.getPath(chooser.getChosenFile());
                        workingDirField.field.setEditorText(path);
                    }
                });
                add(workingDirField, new GridConstraints(
                        0, 5, 2, 1, 1.0, 0.0, Position.WEST, Fill.HORIZONTAL, new Insets(0, 0, 10, 0)));
            }
        }

        @Override
        public void ok() {
            // Checks run in order: empty path first, then a path that is not an existing regular
            // file, so a directory path fails the second check.
            String exeName = fieldsPanel.executableField.field.getEditorText();
            if (exeName.isEmpty()) {
                throw new FileAccessException("Please specify the executable");
            }

            if (!new File(exeName).isFile()) {
                throw new FileAccessException("The specified executable does not exist");
            }

            // Controls are copied into the model before joinOptions, so the saved string holds the
            // current edits; the preference is written before the working directory is checked, so
            // it persists even when that check throws.
            optionsEditor.applyControlsToSettings();
            startupOptions.setValue(optionsModel.joinOptions());
            String args = fieldsPanel.argsField.getEditorText();
            String workDir = fieldsPanel.workingDirField.field.getEditorText();
            // An empty working directory is accepted and passed on as an empty string; a non-empty
            // one is checked only for existence.
            if (!workDir.isEmpty() && !new File(workDir).exists()) {
                throw new FileAccessException("The specified working directory does not exist");
            }

            // Launch later on the event queue, after the dialog has been closed
            EventQueue.invokeLater(() -> launchApplication(exeName, args, workDir, optionsModel));

            // Reached only when no check above has thrown.
            super.ok();
        }
    }
}
