/*
 * Saves system information for support to a user-chosen text file. perform first gets a target
 * from chooseReportFile, and stops if the user cancels. It then runs the session CLR's
 * collectSystemInfo on a BackgroundTask with an indeterminate progress bar, and offers to open the
 * file only if that task completed. The session supplies the chooser's frame, registry and
 * remembered chooser state as well as the collector.
 */
package com.alvero.actions;

import com.alvero.ProfilerConfig;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotException;
import com.alvero.ui.ActionManager;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.FileChooserDialog;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class SupportInfoAction extends AppAction {
    @NotNull
    private final ServiceComponent session;

    public SupportInfoAction(@NotNull ServiceComponent session) {
        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Preconditions2.requireTrue(false);
        this.session = session;
        setName("Collect Information for Support...");
        setDescription("Save system information such as .NET framework version, profiler log files, profiling-related registry entries etc. to a file");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Preconditions2.requireTrue(ProfilerConfig.isWindows);
        Preconditions2.requireTrue(false);
        File file = chooseReportFile();
        // Null means the chooser was dismissed or the user declined to replace an existing file.
        if (file == null) {
            return;
        }
        // A non-zero result means the collection did not complete
        if (new BackgroundTask(
                "Collecting System Information...",
                1,
                progress -> {
                    progress.setIndeterminate(true);
                    session.getClr().collectSystemInfo(file);
                }).showAndWait() != BackgroundTask.COMPLETED) {
            return;
        }
        if (Dialogs.showQuestionDialog(
                "System information has been saved to " + FileUtils.getDisplayPath(file),
                "Acme Trace Studio 2026.3.171",
                new String[]{ActionManager.OPEN_FILE_LABEL, "Close"},
                0) == 0) {
            // Option index 0 is the open-file label, so only that choice opens the saved report.
            ActionManager.openFile(file);
        }
    }

    /**
     * Returns the file to write, or null when the user backs out. It throws SnapshotException when
     * an existing file that the user agreed to replace is not writable.
     */
    private File chooseReportFile() {
        FileChooserDialog chooser = new FileChooserDialog(
                FileChooserDialog.ChooserMode.EXPORT_DIR,
                session.getFrame(),
                session.getRegistry(),
                session.getFileChooserState());
        chooser.setDialogTitle("Save Report to");
        // Only the text filter is offered, which matches the .txt suffix added below.
        chooser.setFileFilters(new FileFilter[]{new TextFileFilter()});
        if (!chooser.confirm("Save")) {
            return null;
        }
        File file = chooser.getSelectedFile();
        // Any dot counts as an extension, so "report" becomes "report.txt" while "my.report" is
        // kept unchanged.
        if (!file.getName().contains(".")) {
            file = new File(FileUtils.getDisplayPath(file) + ".txt");
        }
        // The existence check runs after the suffix is added, so it tests the name that will
        // actually be written.
        if (file.exists()) {
            if (Dialogs.showQuestionDialog(
                    "The file " + FileUtils.getDisplayPath(file) + " already exists.\nDo you want to replace existing file?",
                    "Acme Trace Studio 2026.3.171",
                    new String[]{"Replace", "Cancel"},
                    0) != 0) {
                return null;
            }
            // Writability is checked only for existing files, since a new file has no permissions
            // to test yet.
            if (!file.canWrite()) {
                throw new SnapshotException("You do not have permissions to write in file \"" + file.getName() + "\"");
            }
        }
        return file;
    }

    private static final class TextFileFilter extends FileFilter {
        @Override
        public boolean accept(File file) {
            // Directories are accepted so the user can still navigate folders in the chooser.
            return file.isDirectory() || FileUtils.hasExtension(file, ".txt");
        }

        @Override
        public String getDescription() {
            return "Text files (*.txt)";
        }
    }
}
