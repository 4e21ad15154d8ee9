/*
 * Captures an HPROF heap dump into the snapshot directory on a background task. It then asks on
 * the Swing event thread whether to open the dump and, if so, hands the file to
 * OpenSnapshotAction.openSnapshot. createHprofFile is public and static, so it can be called
 * without the action.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.heapdump.HeapDumper;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.action.AppAction;
import com.alvero.support.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotFiles;
import com.alvero.ui.AppDirs;
import com.alvero.ui.BackgroundTask;

import java.awt.EventQueue;
import java.io.File;

public final class CaptureHprofAction extends AppAction {

    @NotNull
    private final ServiceComponent profiler;

    public CaptureHprofAction(@NotNull ServiceComponent profiler) {
        super();
        this.profiler = profiler;
        setName("(Internal) Capture HPROF Snapshot");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        new BackgroundTask("Capturing HPROF Snapshot...", 0, (task) -> {
            task.setIndeterminate(true);
            File snapshotFile = CaptureHprofAction.createHprofFile();
            // The question is posted to the event queue because this lambda runs inside the
            // background task. Choice 0 is the Open button.
            EventQueue.invokeLater(() -> {
                int choice = Dialogs.showQuestionDialog("Snapshot has been created. Do you want to open it?", "Acme Java Profiler 2026.3.171", new String[]{"Open", "Don't Open"}, 0);
                if (choice == 0) {
                    OpenSnapshotAction.openSnapshot(profiler, snapshotFile);
                }

            });
        });
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @NotNull
    public static File createHprofFile() {
        File snapshotDir = AppDirs.getSnapshotDir();
        FileUtils.ensureDirectory(snapshotDir);
        // The name is made unique in the snapshot directory, using the Profiler-UI prefix and the
        // .hprof extension.
        File hprofFile = SnapshotFiles.createUniqueFile("Profiler-UI", snapshotDir, "Profiler-UI", 0, ".hprof");

        try {
            HeapDumper.dumpHeap(FileUtils.getPathString(hprofFile));
        } catch (Exception e) {
            // Any failure of the dump is rethrown unchecked, so callers need no throws clause and
            // the background task receives a RuntimeException.
            throw new RuntimeException(e);
        }

        return hprofFile;
    }
}
