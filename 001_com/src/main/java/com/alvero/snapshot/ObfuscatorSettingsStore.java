package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.config.DeobfuscatorType;
import com.alvero.config.MappingSource;
import com.alvero.registry.PreferenceStore;
import com.alvero.support.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The deobfuscation mapping chosen for each snapshot file, kept in the preferences by canonical
 * path. The settings dialog saves it, the downloader and the capture handler register the mapping
 * of the session a snapshot came from, and the loader reads it when the file is opened.
 */
public final class ObfuscatorSettingsStore {
  /**
   * Each entry is stored under this one key as a string array, so every change rewrites the whole
   * array.
   */
  private static final String KEY = "snapshot.deobfuscators";

  @NotNull private final PreferenceStore preferences;
  // canonical path -> mapping; a file name alone (the capture handler's key) also works
  @NotNull private final LinkedHashMap<String, MappingSource> mappings = new LinkedHashMap<>();

  public ObfuscatorSettingsStore(@NotNull PreferenceStore preferences) {
    this.preferences = preferences;
    // Each entry is "path\ttype[\tmapping file]"; a malformed entry is skipped.
    for (String entry : preferences.getStringArray(KEY, new String[0])) {
      // An entry without a tab has a single part, so parts[1] below throws and the catch drops
      // that entry.
      String[] parts = entry.split("\t");
      try {
        DeobfuscatorType type = DeobfuscatorType.fromKey(parts[1]);
        // When the array holds the same path twice, the later entry replaces the earlier one.
        mappings.put(parts[0], new MappingSource(type, parts.length > 2 ? new File(parts[2]) : null));
      }
      catch (RuntimeException ignored) {
      }
    }
  }

  /** The mapping saved or registered for the file, or null when there is none. */
  @Nullable
  public MappingSource loadSettings(@NotNull File snapshotFile) {
    MappingSource mapping = mappings.get(FileUtils.canonicalPathOf(snapshotFile));
    // Falls back to the bare file name, the key the capture handler registers before the file has
    // a path.
    return mapping != null ? mapping : mappings.get(snapshotFile.getName());
  }

  public void saveSettings(@NotNull File snapshotFile, @NotNull MappingSource mapping) {
    register(FileUtils.canonicalPathOf(snapshotFile), mapping);
  }

  public void register(@NotNull String path, @NotNull MappingSource mapping) {
    // Putting an existing key keeps its place in the LinkedHashMap, so the stored order stays the
    // same.
    mappings.put(path, mapping);
    store();
  }

  /** The capture handler's form: the mapping of a snapshot file known only by name so far. */
  public void put(@NotNull String fileName, @NotNull MappingSource mapping) {
    register(fileName, mapping);
  }

  private void store() {
    ArrayList<String> entries = new ArrayList<>();
    for (Map.Entry<String, MappingSource> e : mappings.entrySet()) {
      File file = e.getValue().getFile();
      // This format must match the parse in the constructor: path, tab, type key, then an optional
      // tab and mapping file.
      entries.add(e.getKey() + '\t' + e.getValue().getType().getKey() + (file != null ? "\t" + file.getPath() : ""));
    }
    preferences.setStringArray(KEY, entries.toArray(new String[0]));
  }
}
