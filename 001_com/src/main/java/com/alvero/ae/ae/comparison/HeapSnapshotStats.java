/*
 * Holds per-class object counts and shallow sizes plus overall totals, which subclasses fill in
 * their constructors. Lookups for a class never added return zero.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.ClassName;

import java.util.HashMap;

public abstract class HeapSnapshotStats {
  @NotNull
  final HashMap<ClassName, Totals> byClass = new HashMap<>();
  int objectCount;
  long totalSize;

  public ClassName[] getClasses() {
    // The classes that have data, in the map's unspecified order.
    return byClass.keySet().toArray(ClassName.EMPTY_ARRAY);
  }

  public ClassName[] getClassNames() { return getClasses(); }

  public int countOf(@NotNull ClassName className) {
    Totals totals = byClass.get(className);
    if (totals == null) {
      return 0;
    }
    return totals.count;
  }

  public long sizeOf(@NotNull ClassName className) {
    Totals totals = byClass.get(className);
    if (totals == null) {
      return 0;
    }
    return totals.mySize;
  }

  public int getObjectCount() {
    return objectCount;
  }

  public long getTotalSize() {
    return totalSize;
  }

  public int getTotalObjectCount() { return getObjectCount(); }

  public long getTotalShallowSize() { return getTotalSize(); }

  /**
   * Mutable per-class accumulator that subclasses update in place.
   */
  static final class Totals {
    public int count;
    public long mySize;
  }
}
