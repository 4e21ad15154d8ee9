/*
 * Groups the values of thread-local map entries by the ThreadLocal object that keys them. The
 * constructor does all the work. First, within progress range 0–10, it walks reachable objects and
 * records ThreadLocal-to-value pairs in a multimap. Then, over 10–99, it builds one result group
 * per ThreadLocal, sized by the retained size of its values. resolveReferent reads referentOffset,
 * so that field must be set before the scan, and it caches one dominance check per value class.
 */
package com.alvero.ak.httpsession;

import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressModel;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.NodeMarker;
import com.alvero.alloc.ObjectSetSizer;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.core.snapshot.HeapMarker;
import app.hash.IntMap;
import com.alvero.util2.IntSetMap;

import org.jetbrains.annotations.NotNull;

final class ThreadLocalGrouper implements ResultProvider {
  private final ResultGroup[] groups;

  /**
   * Returns 0 when the class is absent, and the constructor treats 0 that way; the paths filter in
   * ThreadLocalInspection uses this id too.
   */
  static int threadLocalEntryClass(@NotNull HeapSnapshot mi) {
    return mi.findClassId("java.lang.ThreadLocal$ThreadLocalMap$Entry");
  }

  /**
   * Caches the resolveReferent check per value class, so each class is tested once.
   */
  private final IntMap<Boolean> weakSoftCache = new IntMap<>();
  /**
   * Index of Reference.referent, used both to read an entry's ThreadLocal key and to unwrap
   * Reference values; it must be set before resolveReferent runs.
   */
  private int referentOffset;

  /**
   * Produces no groups for a Portable Heap Dump, when the entry or Reference class
   * is absent, or when their fields cannot be found.
   */
  public ThreadLocalGrouper(@NotNull HeapMarker marked, boolean skipWeakSoft, @NotNull IconSet icons) {
    HeapSnapshot mi = marked.getMemPart();
    if (mi.getSnapshotInfo().isPhd()) {
      groups = ResultGroup.EMPTY;
      return;
    }

    int entryClassId = threadLocalEntryClass(mi);
    int referenceId = mi.findClassId("java.lang.ref.Reference");
    if (entryClassId == 0 || referenceId == 0) {
      groups = ResultGroup.EMPTY;
      return;
    }

    final int valueIndex = mi.getClassInfo(entryClassId).indexOfField("value");
    referentOffset = mi.getClassInfo(referenceId).indexOfField("referent");
    if (valueIndex == -1 || referentOffset == -1) {
      groups = ResultGroup.EMPTY;
      return;
    }

    IntSetMap threadLocalLinks = new IntSetMap();  // ThreadLocal -> ((ThreadLocalEntry.value).referent)*
    ProgressModel pm = ProgressModel.getCurrent();
    pm.pushRange(0, 10);
    try {
      ProgressModel.ProgressCounter s = pm.createCounter(mi.getReachableSet());

      while (s.advance()) {
        int entryId = s.getCount();
        if (mi.getClassId(entryId) != entryClassId)
          continue;

        // A map entry is a WeakReference, so its referent field holds the ThreadLocal key; getRef
        // takes the field index plus one.
        int threadLocalId = mi.getRef(entryId, 1 + referentOffset);
        int valueRefId = mi.getRef(entryId, 1 + valueIndex);
        if (threadLocalId == 0 || valueRefId == 0)
          continue;

        // Unwrapping may yield 0 (a cleared referent), which the next check skips.
        valueRefId = resolveReferent(mi, referenceId, valueRefId);
        if (valueRefId == 0 || skipWeakSoft && (mi.getReachability(valueRefId) == ReachabilityLevel.WEAK_OR_SOFT))
          continue;

        // A pair is kept when either end is marked, so marking only the ThreadLocal or only a
        // value is enough.
        if (marked.isMarked(threadLocalId) || marked.isMarked(valueRefId))
          threadLocalLinks.add(threadLocalId, valueRefId);
      }
    } finally {
      pm.popRange();
    }

    // Each key is a ThreadLocal object id, giving one group per distinct ThreadLocal.
    int[] keys = threadLocalLinks.keys();
    ProgressModel.StepReporter stepper = pm.beginStepping(10, 99, keys.length);
    try {
      groups = new ResultGroup[keys.length];

      ObjectSetSizer setSizer = mi.getRetainer();
      for (int i = 0; i < keys.length; i++) {
        int classId = keys[i];
        stepper.step();

        int[] values = threadLocalLinks.valuesFor(classId);
        // Retained size is measured over all values of this ThreadLocal together.
        groups[i] = new ThreadLocalInspection.ThreadLocalValue(mi, classId, values, setSizer.measureArray(values), icons);
      }
    } finally {
      pm.popRange();
    }
  }

  /**
   * Returns the object's referent when its class passes NodeMarker.isDominatedBy against
   * classDominatorId, otherwise the object itself.
   */
  private int resolveReferent(@NotNull HeapSnapshot mi, int classDominatorId, int objectId) {
    int classId = mi.getClassId(objectId);

    Boolean b = weakSoftCache.get(classId);
    if (b == null) {
      b = NodeMarker.isDominatedBy(mi, classId, classDominatorId);
      weakSoftCache.put(classId, b);
    }

    return b ? mi.getRef(objectId, 1 + referentOffset) : objectId;
  }

  @Override
  public ResultGroup[] getResults() {
    return groups;
  }
}
