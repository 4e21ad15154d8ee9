package com.alvero.ae.download;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.SnapshotInfo;
import com.alvero.snapshot.SnapshotSession;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotException;
import com.alvero.ui.AppDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The local snapshot files the UI lists: every snapshot file in the snapshot directory and in the
 * directories added since (an agent's own snapshot directory, the directory of a snapshot opened
 * from elsewhere; kept in the registry). Entries are read again on each scan.
 */
public final class SnapshotManager implements SnapshotSession {
  @NotNull private static final String DIRS_KEY = "snapshots.directories";

  @NotNull private final ServiceComponent component;
  /**
   * Empty until the first scan. Each scan replaces the list as a whole, and this class never
   * changes a stored list afterwards.
   */
  @NotNull private List<SnapshotEntry> entries = List.of();

  public SnapshotManager(@NotNull ServiceComponent component) {
    this.component = component;
  }

  /** The snapshots open in the UI: the registry's sessions less the live ones and comparisons, which have no file. */
  @NotNull
  public List<Database> getOpenedSnapshots() {
    List<? extends Database> sessions = component.getOpenSnapshots().getSessions();
    // The copy is taken under the list's own lock; the caller gets a mutable list detached from
    // the registry.
    synchronized (sessions) {
      return new ArrayList<>(sessions.stream().filter(it -> it.getType().isSnapshot()).toList());
    }
  }

  /** Closes an open snapshot: it leaves the registry, which disposes it and tells its windows. */
  public void closeSnapshot(@NotNull Database snapshot) {
    component.getOpenSnapshots().close(snapshot);
  }

  /** Rescans all snapshot directories. */
  public synchronized void scanSnapshotDirs() {
    ArrayList<SnapshotEntry> found = new ArrayList<>();
    for (File dir : getSnapshotDirs()) {
      // listFiles gives null for a missing or unreadable directory; that directory is skipped.
      File[] files = dir.listFiles();
      if (files == null) {
        continue;
      }
      // Sorted by path, so entries come out in name order within each directory.
      Arrays.sort(files);
      for (File file : files) {
        // A directory whose name looks like a snapshot is not listed.
        if (!FileUtils.isSnapshotFile(file) || !file.isFile()) {
          continue;
        }
        try {
          // The agent's digest of a local file is computed nowhere in this program: 0 stands for unknown.
          found.add(new SnapshotEntry(file, SnapshotInfo.open(file), 0));
        } catch (SnapshotException e) {
          // not a readable snapshot: not listed
        }
      }
    }
    // Stored only once complete and under the lock, so readers never see a half-filled list.
    entries = found;
  }

  public void refreshSnapshots() {
    scanSnapshotDirs();
  }

  public void refresh() {
    scanSnapshotDirs();
  }

  /** A download dialog closed: the list catches up with what was downloaded or cancelled. */
  @Override
  public void release() {
    refresh();
  }

  @NotNull
  public synchronized List<SnapshotEntry> getExistingSnapshots() {
    return entries;
  }

  /** Adds the directory of a snapshot opened from outside the listed directories. */
  public void addSnapshot(@NotNull File snapshotFile) {
    File dir = snapshotFile.getAbsoluteFile().getParentFile();
    // A root path has no parent, so nothing is added.
    if (dir != null) {
      addDirectory(dir);
    }
  }

  public synchronized void addDirectory(@NotNull File dir) {
    LinkedHashSet<String> dirs = new LinkedHashSet<>(Arrays.asList(getAddedDirs()));
    // The registry is written only when the canonical path is new; LinkedHashSet keeps the earlier
    // directories in their order.
    if (dirs.add(FileUtils.canonicalPathOf(dir))) {
      component.getRegistry().setStringArray(DIRS_KEY, dirs.toArray(new String[0]));
    }
  }

  /**
   * The directories that are scanned, the snapshot directory first; presentable gives the paths as
   * shown to the user.
   */
  @NotNull
  public String[] listSnapshotDirs(boolean presentable) {
    List<File> dirs = getSnapshotDirs();
    String[] result = new String[dirs.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = presentable ? FileUtils.getPresentablePath(dirs.get(i)) : dirs.get(i).getAbsolutePath();
    }
    return result;
  }

  public synchronized void invalidateAnnotation(@NotNull File file) {
    // Every entry for the file is reset, because filesEqual compares files and not references.
    for (SnapshotEntry entry : entries) {
      if (FileUtils.filesEqual(entry.file, file)) {
        entry.invalidateAnnotation();
      }
    }
  }

  @NotNull
  private List<File> getSnapshotDirs() {
    LinkedHashSet<String> paths = new LinkedHashSet<>();
    // With canonical paths, an added directory that is the snapshot directory collapses into one
    // entry, and the snapshot directory stays first.
    paths.add(FileUtils.canonicalPathOf(AppDirs.getDirectory()));
    paths.addAll(Arrays.asList(getAddedDirs()));
    ArrayList<File> dirs = new ArrayList<>();
    for (String path : paths) {
      dirs.add(new File(path));
    }
    return dirs;
  }

  @NotNull
  private String[] getAddedDirs() {
    return component.getRegistry().getStringArray(DIRS_KEY, new String[0]);
  }
}
