/*
 * Writes a heap dump of the running application into the snapshot directory and then offers to
 * open it. performAction runs the capture inside a progress dialog with an indeterminate bar. The
 * open prompt is posted with EventQueue.invokeLater so the question dialog is shown on the Swing
 * event thread rather than inside the progress callback. captureHprofFile can also be called on
 * its own: it creates the directory, picks a unique .hprof name and wraps any dump failure in a
 * RuntimeException.
 */
package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.heapdump.HeapDumper;
import com.alvero.ui.Directories;
import com.alvero.ui.ProgressDialog;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.util2.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotFiles;

import java.awt.EventQueue;
import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class CaptureHprofSnapshotAction2 extends MenuAction {
    @NotNull
    private final AppComponent2 context;

    public CaptureHprofSnapshotAction2(@NotNull AppComponent2 appComponent2) {
        if (appComponent2 == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.context = appComponent2;
        setText("(Internal) Capture HPROF Snapshot");
    }

    @Override
    public boolean isSelectable() {
        // Returns true in every context; no state is checked.
        return true;
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
        if (actionContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        new ProgressDialog("Capturing HPROF Snapshot...", 0, progress -> {
            progress.setIndeterminate(true);
            final File file = CaptureHprofSnapshotAction2.captureHprofFile();
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Only a result of 0, the first button "Open", opens the new file; any other
                    // return value leaves it unopened.
                    if (Dialogs.showQuestionDialog("Snapshot has been created. Do you want to open it?", "Example Analyzer 2024.9-b159", new String[]{"Open", "Don't Open"}, 0) == 0) {
                        OpenSnapshotAction.openSnapshot(CaptureHprofSnapshotAction2.this.context, file);
                    }
                }
            });
        });
    }

    @NotNull
    public static File captureHprofFile() {
        File dir = Directories.getSnapshotDir();
        // The directory is created first so that the unique file can be made inside it.
        FileUtils.mkdirs(dir);
        File file = SnapshotFiles.createUniqueFile("Profiler-UI", dir, "Profiler-UI", 0, ".hprof");
        try {
            HeapDumper.dumpHeap(FileUtils.canonicalPath(file));
        } catch (Exception e) {
            // Checked exceptions from the dump are rethrown unchecked, so the method needs no
            // throws clause and returns no File on failure.
            throw new RuntimeException(e);
        }
        if (file == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return file;
    }
}
