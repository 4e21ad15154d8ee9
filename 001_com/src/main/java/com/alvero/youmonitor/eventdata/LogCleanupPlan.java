package com.alvero.youmonitor.eventdata;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.MutableFlag;
import com.alvero.youmonitor.sharing.SharingClient;
import com.alvero.youmonitor.sharing.model.ChunkList;
import com.alvero.youmonitor.sharing.model.FileList;

import java.io.File;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plans deletion of old logs.
 */
public final class LogCleanupPlan {
  /**
   * Remote files whose local copy is missing or differs.
   */
  @NotNull
  final ArrayList<FileList.FileEntry> eventsToRetrieve;

  /**
   * Local files in changed ranges that are no longer listed by the store.
   */
  @NotNull
  final ArrayList<LogFile> filesToDelete;

  /**
   * Sum of remote lengths of the files in eventsToRetrieve, in bytes.
   */
  long bytesToRetrieve;

  @NotNull
  private final SharingClient store;

  /**
   * Entries are removed once processed.
   */
  @NotNull
  private final HashMap<String, LogFile> filesByName;

  /**
   * Indexes only regular files ending in ".log"; fails if the directory cannot be listed.
   */
  public LogCleanupPlan(@NotNull SharingClient store, @NotNull File logsDir) {
    this.bytesToRetrieve = 0;
    this.eventsToRetrieve = new ArrayList<>();
    this.filesToDelete = new ArrayList<>();
    this.store = store;
    this.filesByName = new HashMap<>();
    for (File file : Preconditions2.requireNonNull(logsDir.listFiles(f -> f.isFile() && f.getName().endsWith(".log")))) {
      this.filesByName.put(file.getName(), new LogFile(file));
    }
  }

  public void planCleanup() {
    // Splits history into two ranges: older than one day and the last day up to Long.MAX_VALUE.
    long oneDayAgo = Instant.now().minus(1, ChronoUnit.DAYS).getEpochSecond();

    ChunkList result = store.summarize(new long[]{0, oneDayAgo, Long.MAX_VALUE});
    // Three boundaries give exactly two summaries; anything else aborts the plan.
    Preconditions2.requireEqual(result.chunks.size(), 2);

    // true if there is any files that were modified since last time
    boolean deletionIsNeeded = false;

    ArrayList<ChunkList.ChunkInfo> todo = new ArrayList<>(result.chunks);

    // Go over directory of summaries and look if there were any changes in log files
    while (!todo.isEmpty()) {
      ArrayList<ChunkList.ChunkInfo> next = new ArrayList<>();
      for (ChunkList.ChunkInfo summary : todo) {
        // Unchanged ranges are skipped entirely, and their local files are left unmarked.
        if (!needsRetrieval(summary)) {
          continue;
        }

        deletionIsNeeded = true;

        // lastTime is inclusive, so one is added to get an exclusive end, for example 100..109
        // gives 10 seconds.
        long end = summary.max + 1;
        long numberOfSeconds = end - summary.min;
        // A changed range with over 5000 files spanning more than 10 seconds is halved and
        // rechecked next round; smaller ranges are listed file by file.
        if (summary.count > 5000L && numberOfSeconds > 10) {
          // split to 2
          long middle = summary.min + numberOfSeconds / 2;
          ChunkList result2 = store.summarize(new long[]{summary.min, middle, end});
          Preconditions2.requireEqual(result2.chunks.size(), 2);
          next.addAll(result2.chunks);
        } else {
          collectRetrievals(summary);
        }
      }
      todo = next;
    }

    // With no changed range, nothing is scheduled for deletion.
    if (!deletionIsNeeded) {
      return;
    }

    // Schedule deletion of log files not contributed to any event
    for (LogFile file : filesByName.values()) {
      // Only files in a changed range that the store no longer listed keep a flag set to true.
      if (file.isMarkedForDeletion()) {
        filesToDelete.add(file);
      }
    }
  }

  private void collectRetrievals(ChunkList.ChunkInfo summary) {
    // Removing each listed name from the map means a file is compared at most once even if ranges
    // overlap.
    for (FileList.FileEntry e : Preconditions2.requireNonNull(store.listFiles(summary.start, summary.end).files)) {

      String name = Preconditions2.requireNonNull(e.name);
      LogFile logFile = filesByName.remove(name);

      // A file counts as changed when missing locally or when its length or seconds-precision
      // timestamp differs.
      boolean dataChanged = logFile == null || logFile.length != e.size || e.modified != logFile.lastModified;
      if (dataChanged) {
        bytesToRetrieve += e.size;
        eventsToRetrieve.add(e);
      }

      if (logFile != null) {
        // set to null to prevent file from being deleted
        logFile.checker = null;
      }
    }

  }

  /**
   * Checks whether the local files in the summary's time range differ from the summary,
   * and marks those files with the shared result flag.
   *
   * @return false if no need to retrieve events from this summary
   */
  private boolean needsRetrieval(ChunkList.ChunkInfo summary) {
    // Sums cover local files whose modification second is in [from, to).
    long fileCount = 0;
    long totalLength = 0;
    long sumOfLastModified = 0;

    MutableFlag noChanges = new MutableFlag();
    for (LogFile f : filesByName.values()) {
      if (f.lastModified >= summary.start
              && f.lastModified < summary.end) {
        fileCount++;
        totalLength += f.length;
        sumOfLastModified += f.lastModified;
        // All files in the range share one flag, so its final value marks them all for deletion
        // together.
        f.checker = noChanges;
      }
    }
    // compare number of log files, total size and sum of modification times
    noChanges.setValue(
            fileCount != summary.count || totalLength != summary.size
                    || !Long.toString(sumOfLastModified).equals(summary.hash));

    return noChanges.getValue();
  }


  @Override
  public String toString() {
    // Size is shown in whole kilobytes, rounded down, for example 2047 bytes shows 0 KB.
    return "to retrieve: " + eventsToRetrieve.size() + " files " + ((int) (bytesToRetrieve / 1024)) + " KB" +
            ", to delete: " + filesToDelete.size() + " files";
  }
}
