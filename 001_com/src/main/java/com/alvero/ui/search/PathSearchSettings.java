package com.alvero.ui.search;

import com.alvero.ui.SetsStore;
import com.alvero.allocation.GcRootType;
import com.alvero.annotations.NotNull;
import com.alvero.filter.TypeFilter;
import com.alvero.filter.XmlQuery;
import com.alvero.filter.Filter;
import com.alvero.registry.IntPreference;
import com.alvero.registry.PreferenceStore;
import com.alvero.registry.StringSetting;

/**
 * Persists a From/To set pair and a path count under a caller-chosen key prefix. Sets are stored
 * by name and resolved again on load.
 */
public final class PathSearchSettings {
  @NotNull
  private final PreferenceStore store;
  @NotNull
  private final SetsStore sets;

  public Filter fromSource;
  public Filter toSource;
  private int pathCount;

  public PathSearchSettings(@NotNull PreferenceStore store, @NotNull SetsStore sets) {
    this.store = store;
    this.sets = sets;
    // A new instance starts with one path, the same default that save and load use.
    this.pathCount = 1;
  }

  public void save(@NotNull String key) {
    // A null set writes nothing, so the previously stored name survives.
    if (fromSource != null) new StringSetting(store, key + ".from-set2").setValue(fromSource.getName());
    if (toSource != null) new StringSetting(store, key + ".to-set2").setValue(toSource.getName());
    // The count is written on every save, unlike the set names.
    new IntPreference(store, key + ".path-count", 1).setValue(pathCount);
  }

  /** load under the name the find-paths actions use before the dialog reads the sets. */
  public void setKey(@NotNull String key) {
    load(key);
  }

  /** save under the name the find-paths actions use once the dialog was confirmed. */
  public void resetKey(@NotNull String key) {
    save(key);
  }

  public void load(@NotNull String key) {
    // These key suffixes must match the ones save writes, or a saved pair loads as nothing.
    String name = new StringSetting(store, key + ".from-set2").getValue();
    // An empty stored name leaves the current field unchanged.
    if (!name.isEmpty()) fromSource = findSet(name);

    name = new StringSetting(store, key + ".to-set2").getValue();
    if (!name.isEmpty()) toSource = findSet(name);

    // Clamped to at least 1, so a stored 0 or negative count loads as 1.
    pathCount = Math.max(new IntPreference(store, key + ".path-count", 1).getValue(), 1);
  }

  private @NotNull
  Filter findSet(@NotNull String name) {
    XmlQuery[] qs = sets.getSets();
    // Scans from the end, so when several sets share a name the last one wins. Invalid sets are
    // skipped.
    for (int i = qs.length - 1; i >= 0; --i) {
      if (qs[i].getName().equals(name) && qs[i].getValid()) return qs[i];
    }

    // Named sets are searched before the GC root types, so a set named like a root type takes
    // precedence.
    GcRootType type = null;
    for (GcRootType t : GcRootType.ALL_TYPES) {
      if (t.getName().equals(name)) {
        type = t;
        break;
      }
    }
    // Unknown names fall back to all GC roots, so findSet never returns null.
    if (type == null) type = GcRootType.ALL_GC_ROOTS;
    return new TypeFilter(type);
  }
}
