/*
 * Holds the 'From' and 'To' sets plus a path count for a from-to search, and persists them in a
 * PreferenceStore under a key prefix chosen by the caller. Sets are saved by name only. On load,
 * resolveSet() turns each name back into a query, looking first at the user sets held by
 * SetStorage and then at GC root types.
 */
package com.alvero.ak.search;

import com.alvero.ui.SetStorage;
import com.alvero.alloc.GcRootType;
import com.alvero.query.xml.XmlQuery;
import com.alvero.prefs.PreferenceEntry;
import com.alvero.prefs.IntPref;
import com.alvero.registry.PreferenceStore;
import com.alvero.query.xml.TypeFilter;
import com.alvero.query.xml.Query;

import org.jetbrains.annotations.NotNull;

public final class FromToSetSettings {
  @NotNull
  private final PreferenceStore settings;
  @NotNull
  private final SetStorage snapshotSource;

  public Query fromSet;
  public Query toSet;

  /**
   * Kept at least 1: set to 1 here and clamped on load.
   */
  private int pathCount;

  public FromToSetSettings(@NotNull final PreferenceStore settings, @NotNull final SetStorage snapshotSource) {
    this.settings = settings;
    this.snapshotSource = snapshotSource;

    pathCount = 1;
  }

  public void saveSettings(@NotNull final String settingPrefix) {
    // A null set writes nothing, so a name saved earlier under the same key stays in place.
    if (fromSet != null)
      new PreferenceEntry(settings, settingPrefix + ".from-set2").setValue(fromSet.getName());
    if (toSet != null)
      new PreferenceEntry(settings, settingPrefix + ".to-set2").setValue(toSet.getName());
    new IntPref(settings, settingPrefix + ".path-count", 1).set(pathCount);
  }

  public void loadSettings(@NotNull final String settingPrefix) {
    final PreferenceEntry fromSetEntry = new PreferenceEntry(settings, settingPrefix + ".from-set2");
    String name = fromSetEntry.getValue();
    // An empty stored name leaves the field as it was instead of resolving.
    if (!name.isEmpty())
      fromSet = resolveSet(name);
    final PreferenceEntry toSetEntry = new PreferenceEntry(settings, settingPrefix + ".to-set2");
    name = toSetEntry.getValue();
    if (!name.isEmpty())
      toSet = resolveSet(name);
    pathCount = new IntPref(settings, settingPrefix + ".path-count", 1).get();
    // A stored count of 0 or less, for example -3, is raised to 1.
    pathCount = Math.max(pathCount, 1);
  }

  // Prefers the latest valid user set with this name, then a GC root type, then all GC roots
  @SuppressWarnings("null")
  @NotNull
  private Query resolveSet(@NotNull final String name) {
    final XmlQuery[] sets = snapshotSource.getSets();
    // Scanning from the end means the last set with the name wins; an invalid match is passed
    // over, and an earlier set with the same name may still be returned.
    for (int i = sets.length - 1; i >= 0; i--) {
      if (sets[i].getName().equals(name)) {
        if (sets[i].isValid())
          return sets[i];
      }
    }
    GcRootType rootType = null;
    for (final GcRootType type : GcRootType.ROOT_TYPES)
      if (type.getName().equals(name)) {
        rootType = type;
        break;
      }

    // An unknown name never yields null; it falls back to all GC roots.
    if (rootType == null)
      rootType = GcRootType.ALL_GC_ROOTS;
    return new TypeFilter(rootType);
  }
}
