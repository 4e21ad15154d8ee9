/*
 * Counts the objects of one heap snapshot whose reachability level is among the given levels,
 * totalling their shallow sizes overall and per remapped class in the fields inherited from
 * HeapSnapshotStats.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.config.ClassName;
import com.alvero.config.ObfuscationMapper;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ReachabilityLevel;

public class FilteredStats extends HeapSnapshotStats {
  public FilteredStats(@NotNull Heap snapshot, @NotNull ReachabilityLevel[] levels) {
    // Null entries are rejected up front; an empty array is allowed and leaves every total at
    // zero.
    Checks.checkNoNullElements(levels);

    ObfuscationMapper mapper = snapshot.getProfileData().getEnvironment();
    int objectCount = snapshot.getObjectTable().getCapacity();

    // Ids start at 1, so id 0 is never counted, and the bound is the object table's capacity.
    for (int id = 1; id < objectCount; id++) {
      ReachabilityLevel level = snapshot.getReachability(id);

      boolean selectedLevel = false;
      // Levels are matched with ==, one linear scan per object.
      for (ReachabilityLevel l : levels) {
        if (level == l) {
          selectedLevel = true;
          break;
        }
      }

      if (!selectedLevel) {
        continue;
      }
      String className = snapshot.getClassOf(id).getName();
      long size = snapshot.getShallowSize(id);

      this.objectCount++;
      totalSize += size;

      com.alvero.allocation.ClassName renameClass = com.alvero.allocation.ClassName.of(ClassName.remap(mapper, className));
      Totals totals = byClass.computeIfAbsent(renameClass, key -> new Totals());
      totals.count++;
      totals.mySize += size;
    }
  }
}
