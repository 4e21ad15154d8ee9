/*
 * Keeps an in-memory map of the .log files found in the repository's logs folder, keyed by safe
 * name. refresh rescans the folder under the write lock, reuses entries whose length and stamp
 * have not changed, swaps in the new map, and reports created, removed and updated files through
 * notifyChanged only when something differs. getLogs copies the current entries under the read
 * lock. load runs a rescan, and reset makes sure the root and logs folders exist.
 */
package com.alvero.youmonitor.eventdata;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.FileUtils;
import com.alvero.ag.log.Logger2;
import com.alvero.youmonitor.i.remote.Repository;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * local repository that holds an event logs
 */
public class LogDirectory extends LogStoreBase {
  /**
   * lock that protects entries from concurrent edits
   */
  @NotNull
  protected final ReentrantReadWriteLock lock;

  /**
   * Root dir of local repository
   */
  @NotNull
  private final File root;

  /**
   * directory that holds log files of local repository
   */
  @NotNull
  private final File logDir;

  /**
   * set of files in logs folder
   */
  @NotNull
  private HashMap<String,LocalFileLog> entries;

  public LogDirectory(@NotNull Repository repository) {
    super(repository);
    lock = new ReentrantReadWriteLock();
    root = repository.getFile();
    logDir = new File(root, "logs");
    // The map starts empty, so nothing is listed until refresh runs.
    entries = new HashMap<String,LocalFileLog>(1);
  }

  @NotNull
  public final File getRoot() {
    @NotNull File result;
    result = root;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @NotNull
  public final File getLogDir() {
    @NotNull File result;
    result = logDir;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @NotNull
  @Override
  public final List<LogSource> listLogs() { return getLogs(); }

  @Override
  public final void load() { refresh(); }

  @Override
  public final void reset() { saveSettings(); }

  @NotNull
  public List<LogSource> getLogs() {
    @NotNull ArrayList<LogSource> result;
    lock.readLock().lock();
    try {
      @NotNull HashMap<String,LocalFileLog> map = entries;
      // Copying under the read lock gives callers a list that a later refresh, which swaps in a
      // new map, does not change; the order follows the HashMap.
      @NotNull ArrayList<LogSource> dst = new ArrayList<LogSource>(map.size());
      dst.addAll(map.values());
      result = dst;
    } finally {
      lock.readLock().unlock();
    }
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  /**
   * Only makes sure both folders exist and logs whether each can be read and written; no settings
   * are written here.
   */
  public void saveSettings() {
    FileUtils.ensureDir(root);
    Logger2.info("saveSettings;"
        + " root=" + root.getAbsolutePath()
        + "; canRead=" + root.canRead()
        + "; canWrite=" + root.canWrite());

    FileUtils.ensureDir(logDir);
    Logger2.info("saveSettings;"
        + " logs=" + logDir.getAbsolutePath()
        + "; canRead=" + logDir.canRead()
        + "; canWrite=" + logDir.canWrite());
  }

  @NotNull
  private static String toSafeName(@NotNull String name) {
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    @NotNull String result;
    result = FileUtils.makeSafeName(name);
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  public final void refresh() {
    lock.writeLock().lock();
    try {
      FileUtils.ensureDir(getLogDir());

      @NotNull ArrayList<LogSource> removed;
      @NotNull ArrayList<LogSource> created;
      @NotNull ArrayList<LogSource> updated;

      // list all files
      removed = new ArrayList<>();
      created = new ArrayList<>();
      updated = new ArrayList<>();

      // prev is the live map, and each file seen is removed from it, so whatever is left after the
      // scan is a file that has disappeared.
      @NotNull HashMap<String,LocalFileLog> prev = entries;
      @NotNull HashMap<String,LocalFileLog> next = new HashMap<>(entries.size());
      try (Stream<Path> list = Files.list(logDir.toPath())) {
        list.forEach(new Consumer<Path>() {
          @Override
          public void accept(Path path) {
            File file = path.toFile();
            String name = file.getName();
            // Only files that end in .log and whose safe name has a LogIndex prefix are tracked.
            if (!name.endsWith(".log")) return;
            String safeName = toSafeName(name);
            if (LogIndex.getPrefix(safeName) == null) return;
            // File.lastModified returns 0 for a missing file or an I/O error, so a zero stamp
            // fails this precondition.
            long stamp = Preconditions2.requireNonZero(file.lastModified());
            long length = file.length();
            LocalFileLog entry;

            LocalFileLog oldEntry = prev.remove(safeName);
            if (oldEntry != null) {
              // Example: if a.log was seen earlier with length 100, the old entry is kept when
              // both length and stamp still match, but at length 120 a new entry is created and
              // goes into updated.
              if (oldEntry.getLength() == length && oldEntry.getStamp() == stamp) {
                entry = oldEntry; // unchanged
              } else {
                entry = new LocalFileLog(file, stamp, length); // updated
                updated.add(entry);
              }
            } else {
              // create new entry
              entry = new LocalFileLog(file, stamp, length);
              created.add(entry);
            }
            next.put(safeName, entry);
          }
        });
      } catch (IOException e) {
        // A failed listing is only logged; files not yet visited stay in prev and are then
        // reported as removed.
        Logger2.error("Cannot list; logDir=" + logDir.getAbsolutePath(), e);
      }
      removed.addAll(prev.values()); // add missed files

      // update files list
      entries = next;

      // A rescan that finds no differences sends no notification.
      boolean notify = (removed.size() > 0 || created.size() > 0 || updated.size() > 0);
      if (notify) notifyChanged(created, removed, updated);
    } finally {
      lock.writeLock().unlock();
    }
  }

}
