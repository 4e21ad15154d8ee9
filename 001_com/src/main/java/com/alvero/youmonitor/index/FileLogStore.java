/*
 * Keeps an in-memory index of the .log files in a logs subdirectory of a repository folder, keyed
 * by normalized name. load rescans that directory under the write lock, reuses entries whose
 * length and modification time are unchanged, and reports deleted, new and modified files in one
 * notifyChanged call. readLogs copies the current entries under the read lock, so readers run
 * together but wait while a rescan runs. unload only creates the two directories and logs their
 * access rights.
 */
package com.alvero.youmonitor.index;

import com.alvero.util2.Checks;
import com.alvero.support.FileUtils;
import com.alvero.util2.Log;
import com.alvero.youmonitor.i.repository.FileRepository;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class FileLogStore extends LogSource2 {
    /**
     * Guards logsByName: load takes the write lock, readLogs the read lock.
     */
    @NotNull
    protected final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    @NotNull
    private final File rootDir;
    @NotNull
    private final File logsDir;
    /**
     * Replaced as a whole by each load; stays empty until the first load.
     */
    @NotNull // log id => entry
    private HashMap<String, LocalFileLog> logsByName;

    public FileLogStore(@NotNull FileRepository repository) {
        super(repository);
        rootDir = repository.getFile();
        logsDir = new File(rootDir, "logs");
        logsByName = new HashMap<>(1);
    }

    @NotNull
    public final File getRootDir() {
        return rootDir;
    }

    @NotNull
    public final File getLogsDir() {
        return logsDir;
    }

    @Override
    @NotNull
    public List<LogSource> readLogs() {
        lock.readLock().lock();
        try {
            HashMap<String, LocalFileLog> files = logsByName;
            // A new list is returned, so a later load does not change what the caller holds,
            // though the entries themselves are shared.
            ArrayList<LogSource> data = new ArrayList<>(files.size());
            data.addAll(files.values());
            return data;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void unload() {
        // Creates the root and logs directories if needed and logs whether each can be read and
        // written; the index is not touched.
        FileUtils.mkdirs(rootDir);
        Log.LOG.info("saveSettings; root=" + rootDir.getAbsolutePath()
                + "; canRead=" + rootDir.canRead() + "; canWrite=" + rootDir.canWrite());
        FileUtils.mkdirs(logsDir);
        Log.LOG.info("saveSettings; logs=" + logsDir.getAbsolutePath()
                + "; canRead=" + logsDir.canRead() + "; canWrite=" + logsDir.canWrite());
    }

    @NotNull
    private static String sanitizeName(@NotNull String name) {
        return FileUtils.normalizeFileName(name);
    }

    @Override
    public final void load() {
        lock.writeLock().lock();
        try {
            // Files.list needs the directory to exist, otherwise it throws.
            FileUtils.mkdirs(getLogsDir());

            ArrayList<LocalFileLog> newFiles = new ArrayList<>();
            ArrayList<LocalFileLog> modifiedFiles = new ArrayList<>();
            // Matched files are removed from this map as the scan goes, so what remains afterwards
            // was not found on disk and counts as deleted; the write lock keeps readLogs from
            // seeing it half drained.
            HashMap<String, LocalFileLog> prevFiles = this.logsByName;
            // rebuilding the map
            HashMap<String, LocalFileLog> curFiles = new HashMap<>(logsByName.size());
            // stream is closed below
            try (@NotNull Stream<Path> stream = Files.list(logsDir.toPath())) {
                stream.forEach(logPath -> {
                    File file = logPath.toFile();
                    String name = file.getName();
                    // The extension is checked on the raw name before it is normalized.
                    if (!name.endsWith(".log")) {
                        return;
                    }
                    name = sanitizeName(name);
                    // Names for which LogIndex.prefixOf returns null are left out of the index.
                    if (LogIndex.prefixOf(name) == null) {
                        return;
                    }
                    long stamp = file.lastModified();
                    // A zero stamp reports a bug, but the file is still indexed with that stamp.
                    if (stamp == 0) { // returned by file.lastModified() when file does not exists
                        Checks.reportBug();
                    }
                    long length = file.length();
                    LocalFileLog entry = prevFiles.remove(name);
                    if (entry != null) {
                        // An unchanged file keeps its same entry object and is reported nowhere; a
                        // different length or stamp creates a fresh entry listed as modified.
                        if (entry.getLength() == length && entry.getStamp() == stamp) {
                            // file was read and parsed before, not modified
                        } else {
                            // file changed
                            entry = new LocalFileLog(file, stamp, length);
                            modifiedFiles.add(entry);
                        }
                    } else {
                        // new file
                        entry = new LocalFileLog(file, stamp, length);
                        newFiles.add(entry);
                    }
                    curFiles.put(name, entry);
                });
            } catch (IOException e) {
                Log.LOG.error("Cannot list; logDir=" + logsDir.getAbsolutePath(), e);
            }
            ArrayList<LocalFileLog> deletedFiles = new ArrayList<>(prevFiles.values());
            this.logsByName = curFiles;
            // Notification happens only when something changed, and still under the write lock.
            if (deletedFiles.size() > 0 || newFiles.size() > 0 || modifiedFiles.size() > 0) {
                notifyChanged(deletedFiles, newFiles, modifiedFiles);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }
}
