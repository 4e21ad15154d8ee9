/*
 * Derives a performance snapshot from a memory snapshot file. The constructor first asks
 * checkExtractable, and if that returns a message it shows the message instead of extracting.
 * Otherwise a BackgroundTask loads the snapshot, writes a copy whose header has an oid count of
 * zero, and passes the new file to the subclass's openSnapshot.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.heapdump.phd.SnapshotWriter;
import com.alvero.license.ActivatedLicense;
import com.alvero.protocol.generated.SnapshotHeaderProto;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.LoadOptions;
import com.alvero.snapshot.SnapshotInfo;
import com.alvero.snapshot.WarningList;
import com.alvero.support.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.ui.FilterManager;
import com.alvero.ui.BackgroundTask;

import java.awt.EventQueue;
import java.io.File;

public abstract class PerformanceSnapshotExtractor {

    protected abstract void openSnapshot(@NotNull File snapshotFile);

    public PerformanceSnapshotExtractor(@NotNull FilterManager app, @NotNull File snapshotFile, @NotNull SnapshotInfo snapshotInfo, @NotNull ActivatedLicense licence) {
        String message = checkExtractable(snapshotInfo);
        if (message != null) {
            Dialogs.showInformationMessage(message);
            return;
        }

        new BackgroundTask("Extracting Performance Snapshot...", 1, progress -> {
            progress.setText("Loading memory snapshot");

            Database memorySnapshot = loadSnapshot(app, snapshotFile, licence);

            progress.setIndeterminate(true);
            progress.setText("Writing performance snapshot");

            File performanceSnapshot = writePerformanceSnapshot(memorySnapshot);

            // invokeLater runs openSnapshot on the AWT event dispatch thread rather than inside
            // the task body.
            EventQueue.invokeLater(() -> openSnapshot(performanceSnapshot));
        });
    }

    /**
     * Returns null when extraction may proceed, otherwise the message to show. Plain HPROF files
     * are refused, and a snapshot without oids counts as already being a performance snapshot.
     */
    @Nullable2
    public static String checkExtractable(@NotNull SnapshotInfo snapshotInfo) {
        if (snapshotInfo.storageFormat == StorageFormat.HPROF_VANILLA) {
            return "Cannot extract performance snapshot from HPROF file";
        }
        if (!snapshotInfo.hasOids()) {
            return "It is already a performance snapshot - nothing to do";
        }
        return null;
    }


    @NotNull
    public static File writePerformanceSnapshot(@NotNull Database memorySnapshot) {
        SnapshotInfo info = memorySnapshot.getHeader();
        File file = memorySnapshot.requireFile();
        SnapshotHeaderProto newHeader = SnapshotHeaderProto.newBuilder(info.header)
                .setOidCount(0)
                .setCreationTimeMs(SnapshotInfo.getCreationTime(file, info))
                .build();
        // The output name is the input file name without its extension plus "-performance". The
        // new header keeps the source header except for the oid count and the creation time.
        File snapshot = SnapshotWriter.createSnapshot(memorySnapshot.getState(), FileUtils.stripExtension(file.getName()) + "-performance", newHeader, 0);
        return snapshot;
    }

    @NotNull
    public static Database loadSnapshot(@NotNull FilterManager app, @NotNull File snapshotFile, @NotNull ActivatedLicense licence) {
        return new Database(app, snapshotFile, new WarningList(), null, LoadOptions.defaults().withOption(LoadOptions.LoadOption.IGNORE_MEM_PART), licence);
    }

    /**
     * Returns true only when the first button, "Open", is chosen.
     */
    public static boolean askOpenSnapshot() {
        int choice = Dialogs.showQuestionDialog("Performance snapshot has been created. Do you want to open it?", "Acme Heap Analyzer 2026.3.171", new String[]{"Open", "Don't Open"}, 0);
        return choice == 0;
    }
}
