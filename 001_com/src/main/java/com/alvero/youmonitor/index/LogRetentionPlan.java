/*
 * Indexes the local .log files by name, then prune compares them with the backend chunk by chunk,
 * checking each chunk's file count, total size and summed modification seconds against the local
 * files in its time range. A differing chunk is split in half while it is large; otherwise its
 * file list is fetched, and remote files missing locally or differing in size or time go into
 * toRetrieve. Local files in differing ranges that the backend did not list end up in toDelete.
 * prune only fills these lists; nothing is downloaded or deleted.
 */
package com.alvero.youmonitor.index;

import com.alvero.util2.BooleanFlag;
import com.alvero.util2.Checks;
import com.alvero.youmonitor.sharing.SharingClient;
import com.alvero.youmonitor.sharing.model.ChunksResponse;
import com.alvero.youmonitor.sharing.model.FilesResponse;

import java.io.File;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

// Synchronizes local collection of log files with the Backend
// using chunks feature
public final class LogRetentionPlan {
    @NotNull
    private final SharingClient backend;

    @NotNull
    private final HashMap<String, LogFileEntry> filesByName;
    /**
     * Sum of the remote sizes of every file added to toRetrieve.
     */
    long bytesToRetrieve = 0;
    @NotNull
    final ArrayList<FilesResponse.FileEntry> toRetrieve = new ArrayList<>();
    @NotNull
    final ArrayList<LogFileEntry> toDelete = new ArrayList<>();

    public LogRetentionPlan(@NotNull SharingClient backend, @NotNull File localDir) {
        this.backend = backend;
        {
            filesByName = new HashMap<>();
            // listFiles returns null when localDir is not a directory or cannot be read.
            File[] files = localDir.listFiles(file -> file.isFile() && file.getName().endsWith(".log"));
            if (files == null) {
                Checks.reportBug();
            }
            for (File file : files) {
                // Keyed by the raw file name, which is matched exactly against remote names.
                filesByName.put(file.getName(), new LogFileEntry(file));
            }
        }
    }

    public void prune() {
        // A boundary one day before now in epoch seconds, so the root query covers two chunks: [0,
        // timestamp) and [timestamp, Long.MAX_VALUE).
        long timestamp = Instant.now().minus(1, ChronoUnit.DAYS).getEpochSecond();
        // query root chunk
        ChunksResponse root = backend.fetchChunks(new long[]{0, timestamp, Long.MAX_VALUE});
        if (root.chunks.size() != 2) {
            Checks.reportBug(); // bug
        }
        ArrayList<ChunksResponse.ChunkInfo> workset = new ArrayList<>(root.chunks);
        // process
        boolean foundChanges = false;
        while (!workset.isEmpty()) {
            ArrayList<ChunksResponse.ChunkInfo> newWorkset = new ArrayList<>();
            for (ChunksResponse.ChunkInfo chunk : workset) {
                // matchesSnapshot returns true when local totals differ from the chunk.
                if (!matchesSnapshot(chunk)) {
                    // complete match
                    continue;
                }
                foundChanges = true;
                // has differences! Either retrieve, or split
                long max = chunk.max + 1;
                long range = max - chunk.min;
                // Splitting stops once a chunk holds at most 5000 files or spans 10 units or less;
                // its files are then fetched directly.
                if (chunk.count > 5000 && range > 10) {
                    long middle = chunk.min + range / 2;
                    ChunksResponse splitChunks = backend.fetchChunks(new long[]{chunk.min, middle, max});
                    if (splitChunks.chunks.size() != 2) {
                        Checks.reportBug(); // bug
                    }
                    newWorkset.addAll(splitChunks.chunks);
                    // The halves are compared again in the next round; the loop ends when a round
                    // makes no split.
                    continue; // no need to mark for retrieval
                }
                markForRetrieval(chunk);
            }
            workset = newWorkset;
        }
        // Files left in the index with a true flag lay in a differing chunk and were not among the
        // names the backend listed.
        if (foundChanges) {
            for (LogFileEntry e : filesByName.values()) {
                if (e.isRetained()) {
                    toDelete.add(e);
                }
            }
        }
    }

    private void markForRetrieval(@NotNull ChunksResponse.ChunkInfo chunk) {
        FilesResponse response = backend.fetchFiles(chunk.start, chunk.end);
        if (response.files == null) {
            Checks.reportBug(); // bug
        }
        for (FilesResponse.FileEntry remoteFile : response.files) {
            if (remoteFile.name == null) {
                Checks.reportBug(); // bug
            }
            // Removing the file keeps it out of later comparisons and out of toDelete.
            LogFileEntry localFile = filesByName.remove(remoteFile.name);
            // Fetch when the file is absent locally or its size or second-truncated time differs;
            // two files of 2048 and 1024 bytes add 3072.
            if (localFile == null || localFile.length != remoteFile.size || remoteFile.modified != localFile.lastModified) {
                bytesToRetrieve += remoteFile.size;
                toRetrieve.add(remoteFile);
            }
            if (localFile != null) {
                localFile.retainFlag = null;
            }
        }
    }

    private boolean matchesSnapshot(@NotNull ChunksResponse.ChunkInfo chunk) {
        // The hash is the decimal sum of modification seconds of the files in [start, end),
        // compared as text: files at 100 and 250 give "350".
        long count = 0;
        long size = 0;
        long hash = 0;
        BooleanFlag retained = new BooleanFlag();
        for (LogFileEntry f : filesByName.values()) {
            if (f.lastModified < chunk.start || f.lastModified >= chunk.end) {
                continue;
            }
            count++;
            size += f.length;
            hash += f.lastModified;
            // All files in range share one flag object, so setting it below marks the whole group
            // at once; a later call for a narrower chunk replaces the flag for its files.
            f.retainFlag = retained;
        }
        retained.set(count != chunk.count || size != chunk.size || !Long.toString(hash).equals(chunk.hash));
        return retained.get();
    }

    @Override
    public String toString() {
        // KB is truncated integer division, e.g. 3500 bytes shows as 3 KB.
        return "to retrieve: " + toRetrieve.size() + " files " + (int) (bytesToRetrieve / 1024) + " KB, to delete: " + toDelete.size() + " files";
    }
}
