package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.registry.PreferenceStore;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The recently opened snapshot files, oldest first, kept in the preferences so that the list
 * survives a restart.
 */
public final class SnapshotHistory implements RenameListener {
  private static final String KEY = "recent.snapshots";
  /**
   * Past this count the oldest entries are dropped.
   */
  private static final int MAX_ENTRIES = 50;

  public static final class Entry {
    @NotNull private final File file;

    Entry(@NotNull File file) {
      this.file = file;
    }

    @NotNull
    public File getFile() {
      return file;
    }

    public boolean isAvailable() {
      // False for a directory as well as for a missing file.
      return file.isFile();
    }
  }

  @NotNull private final PreferenceStore preferences;
  @NotNull private final ArrayList<Entry> entries = new ArrayList<>();
  /**
   * A BehaviorSubject replays the latest list to each new subscriber. Each emitted list is a copy,
   * so later edits do not show in it.
   */
  @NotNull private final BehaviorSubject<ArrayList<Entry>> changes;

  public SnapshotHistory(@NotNull PreferenceStore preferences) {
    this.preferences = preferences;
    for (String path : preferences.getStringArray(KEY, new String[0])) {
      entries.add(new Entry(new File(path)));
    }
    changes = BehaviorSubject.createDefault(new ArrayList<>(entries));
  }

  /** Emits the whole list, oldest first, now and after each change. */
  @NotNull
  public Observable<ArrayList<Entry>> changes() {
    return changes;
  }

  /** Oldest first; with availableOnly, entries whose file is gone are left out. */
  @NotNull
  public ArrayList<Entry> getRecent(boolean availableOnly) {
    ArrayList<Entry> result = new ArrayList<>(entries.size());
    for (Entry entry : entries) {
      if (!availableOnly || entry.isAvailable()) {
        result.add(entry);
      }
    }
    return result;
  }

  @NotNull
  public ArrayList<Entry> getEntries(boolean availableOnly) {
    return getRecent(availableOnly);
  }

  /** Puts the file at the newest end, dropping an older entry of the same file. */
  public void add(@NotNull File file) {
    // Removing first keeps a file in the list once and moves it to the newest end.
    remove(file);
    // Stored as an absolute path, so the saved path does not depend on the working directory.
    entries.add(new Entry(file.getAbsoluteFile()));
    while (entries.size() > MAX_ENTRIES) {
      // Index 0 is the oldest entry.
      entries.remove(0);
    }
    changed();
  }

  public void removeFromRecents(@NotNull List<? extends File> files) {
    for (File file : files) {
      remove(file);
    }
    // Called once after all removals, even when nothing matched, so the list is saved and emitted
    // again.
    changed();
  }

  @Override
  public void onRenamed(@NotNull File oldFile, @NotNull File newFile) {
    for (int i = 0; i < entries.size(); i++) {
      if (sameFile(entries.get(i).file, oldFile)) {
        // A renamed entry keeps its position and is not moved to the newest end.
        entries.set(i, new Entry(newFile.getAbsoluteFile()));
      }
    }
    changed();
  }

  private void remove(@NotNull File file) {
    entries.removeIf(entry -> sameFile(entry.file, file));
  }

  private static boolean sameFile(@NotNull File a, @NotNull File b) {
    // Absolute paths are compared as strings, with no links resolved, so two spellings of one file
    // count as different files.
    return a.getAbsoluteFile().equals(b.getAbsoluteFile());
  }

  private void changed() {
    String[] paths = new String[entries.size()];
    for (int i = 0; i < paths.length; i++) {
      paths[i] = entries.get(i).file.getPath();
    }
    // The list is saved before it is emitted, so subscribers see what a restart would load.
    preferences.setStringArray(KEY, paths);
    changes.onNext(new ArrayList<>(entries));
  }
}
