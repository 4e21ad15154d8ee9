package com.alvero.ae.find;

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
public final class SetPairSettings {
  @NotNull
  private final PreferenceStore store;
  @NotNull
  private final SetsStore sets;

  public Filter fromSet;
  public Filter toSet;
  private int pathCount;

  public SetPairSettings(@NotNull PreferenceStore store, @NotNull SetsStore sets) {
    this.store = store;
    this.sets = sets;
    this.pathCount = 1;
  }

  public void save(@NotNull String key) {
    // A null set writes nothing, so the previously stored name survives.
    if (fromSet != null) new StringSetting(store, key + ".from-set2").setValue(fromSet.getName());
    if (toSet != null) new StringSetting(store, key + ".to-set2").setValue(toSet.getName());
    new IntPreference(store, key + ".path-count", 1).setValue(pathCount);
  }

  public void load(@NotNull String key) {
    String name = new StringSetting(store, key + ".from-set2").getValue();
    // An empty stored name leaves the current field unchanged.
    if (!name.isEmpty()) fromSet = findSet(name);

    name = new StringSetting(store, key + ".to-set2").getValue();
    if (!name.isEmpty()) toSet = findSet(name);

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
