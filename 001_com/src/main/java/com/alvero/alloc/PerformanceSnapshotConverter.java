package com.alvero.alloc;

import com.alvero.annotations.Nullable2;
import com.alvero.dump.lookup.SnapshotWriter;
import com.alvero.graph.Database;
import com.alvero.graph.HeapIndex;
import com.alvero.graph.LoadResult;
import com.alvero.graph.SnapshotFiles;
import com.alvero.license.License;
import com.alvero.protocol.generated.SnapshotHeaderProto;
import com.alvero.support.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.FilterManager;

import java.awt.EventQueue;
import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the performance part of a memory snapshot, without the heap, to a new snapshot file:
 * allocation.PerformanceSnapshotExtractor's job for the snapshots that graph.Database loads.
 */
public abstract class PerformanceSnapshotConverter {

  /**
   * Called on the event dispatch thread with the file just written.
   */
  protected abstract void openSnapshot(@NotNull File snapshotFile);

  public PerformanceSnapshotConverter(@NotNull FilterManager app, @NotNull File snapshotFile, @NotNull SnapshotFiles snapshotFiles, @NotNull License licence) {
    // A non-null message means the snapshot cannot be converted: the user is told why and no task
    // is started.
    String message = checkConvertible(snapshotFiles);
    if (message != null) {
      Dialogs.showInformationMessage(message);
      return;
    }

    new BackgroundTask("Extracting Performance Snapshot...", 1, progress -> {
      progress.setText("Loading memory snapshot");
      // Loading and writing both run on the background task's thread.
      Database memorySnapshot = loadSnapshot(app, snapshotFile, licence);

      progress.setIndeterminate(true);
      progress.setText("Writing performance snapshot");
      File performanceSnapshot = saveWithHeader(memorySnapshot);

      // The task runs in the background; the snapshot is opened on the event dispatch thread.
      EventQueue.invokeLater(() -> openSnapshot(performanceSnapshot));
    });
  }

  @Nullable2
  public static String checkConvertible(@NotNull SnapshotFiles snapshotFiles) {
    // The format is tested before the header, so a vanilla HPROF file gets this message whatever
    // its object id count.
    if (snapshotFiles.format == HeapFormat.HPROF_VANILLA) {
      return "Cannot extract performance snapshot from HPROF file";
    }
    // A snapshot without object ids is already a performance snapshot.
    if (snapshotFiles.header.getOidCount() <= 0) {
      return "It is already a performance snapshot - nothing to do";
    }
    return null;
  }

  /**
   * Writes the loaded snapshot beside its file, named after it with "-performance", under a copy
   * of its header whose object id count is 0, so that checkConvertible rejects the result.
   */
  @NotNull
  public static File saveWithHeader(@NotNull Database memorySnapshot) {
    SnapshotFiles info = memorySnapshot.getHeader();
    File file = memorySnapshot.requireFile();
    // Only the object id count and creation time change; every other header field is copied from
    // the loaded snapshot.
    SnapshotHeaderProto newHeader = SnapshotHeaderProto.newBuilder(info.header)
      .setOidCount(0)
      .setCreationTimeMs(SnapshotFiles.getCreationTime(file, info))
      .build();
    return SnapshotWriter.capture(memorySnapshot.getState(), FileUtils.stripExtension(file.getName()) + "-performance", newHeader, 0);
  }

  /**
   * Loads the snapshot without its memory part.
   */
  @NotNull
  public static Database loadSnapshot(@NotNull FilterManager app, @NotNull File snapshotFile, @NotNull License licence) {
    // IGNORE_MEM_PART is the only flag added to the default index settings.
    return new Database(app, snapshotFile, new LoadResult(), null, HeapIndex.createDefault().withFlag(HeapIndex.Flag.IGNORE_MEM_PART), licence);
  }
}
