/*
 * Scans all heap objects for ThreadLocal map entries, pairs each entry's key with its value, and
 * groups the values by key so each group becomes one result row with a retained size. The
 * constructor does all the work and leaves the rows in arrayGroups, which getGroups returns. It
 * yields no rows for portable heap dumps, or when the entry class, the Reference class, or their
 * value or referent fields are absent. Values that are themselves references are unwrapped by
 * resolveReferent, which shares a per-class cache and the referent field index with the
 * constructor.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntObjectMap;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.Heap;
import com.alvero.allocation.InstanceSelector;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.allocation.SizeCalculator;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.IntGroups;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.IconSet;

/**
 * Recognizes {@code ThreadLocal} variables with the same referent.
 *
 */
final class ThreadLocalGroupFinder implements FindingsProvider {
  private final Inspection.InspectionResult[] arrayGroups;
  /**
   * Caches, per class id, whether that class is a Reference subtype, so the subtype check runs
   * once per class.
   */
  private final IntObjectMap<Boolean> referentCache = new IntObjectMap<>();
  /**
   * Set in the constructor before the scan; resolveReferent reads it, so it must be assigned
   * before that method runs.
   */
  private int referentIndex;

  static int entryClassId(@NotNull Heap memPart) {
    if (memPart == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    return memPart.lookupClassId("java.lang.ThreadLocal$ThreadLocalMap$Entry");
  }

  public ThreadLocalGroupFinder(@NotNull MemPartMarker marker, boolean ignoreWeakSoft, @NotNull IconSet iconSet) {
    if (marker == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (iconSet == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    Heap heap = marker.getMemPart();

    if (heap.getDatabase().isPortableHeapDump()) {
      arrayGroups = Inspection.InspectionResult.EMPTY;
      return;
    }

    final int entryClassId = entryClassId(heap);
    final int referenceClassId = heap.findClassId("java.lang.ref.Reference");

    // A class id of 0 is treated as the class being absent from the dump.
    if (entryClassId == 0 || referenceClassId == 0) {
      arrayGroups = Inspection.InspectionResult.EMPTY;
      return;
    }

    int valueIndex = heap.getClassInfo(entryClassId).getFieldIndex("value");

    // The map entry inherits referent from Reference, so the index found on Reference also reads
    // the entry's key.
    referentIndex = heap.getClassInfo(referenceClassId).getFieldIndex("referent");

    if (valueIndex == -1 || referentIndex == -1) {
      arrayGroups = Inspection.InspectionResult.EMPTY;
      return;
    }

    IntGroups groups = new IntGroups();

    AnalysisProgress progress = AnalysisProgress.getInstance();

    progress.startPhase(0, 10);

    try {
      for (AnalysisProgress.SetBitIterator i = progress.iterate(heap.getAllObjects()); i.hasNext(); ) {
        int entry = i.next();

        if (heap.getClassId(entry) != entryClassId) {
          continue;
        }

        // Both reads shift the field index by one, the same way resolveReferent does; an entry
        // with a null key or null value is skipped.
        int r = heap.getReference(entry, referentIndex + 1);
        int v = heap.getReference(entry, valueIndex + 1);

        if (r == 0 || v == 0) {
          continue;
        }

        // unwrap values that are references themselves; optionally skip weak/soft reachable ones

        v = resolveReferent(heap, referenceClassId, v);

        if (v == 0) {
          continue;
        }

        if (ignoreWeakSoft && heap.getReachability(v) == ReachabilityLevel.WEAK_OR_SOFT) {
          continue;
        }

        // Only pairs whose key or value lies in the marked set are kept.
        if (!marker.isMarked(r) && !marker.isMarked(v)) {
          continue;
        }

        groups.add(r, v);
      }
    } finally {
      progress.finishPhase();
    }

    // create the actual results

    int[] keys = groups.getKeys();

    // The scan used the 0 to 10 progress range; building rows uses 10 to 99, with one step per
    // key.
    AnalysisProgress.ProgressStep step = progress.startSteps(10, 99, keys.length);

    try {
      arrayGroups = new Inspection.InspectionResult[keys.length];

      SizeCalculator calculator = heap.getSizeCalculator();

      for (int i = 0; i < keys.length; i++) {
        int key = keys[i];

        step.advance();

        int[] entries = groups.get(key);

        arrayGroups[i] = new ThreadLocalInspection.ThreadLocalValueObject(heap, key, entries, calculator.calculateRetainedSize(entries), iconSet);
      }
    } finally {
      progress.finishPhase();
    }
  }

  /**
   * Returns {@link Reference#referent} of the object given if it points to a subtype of {@link Reference}, and the object itself otherwise.
   */
  private int resolveReferent(@NotNull Heap heap, int referenceClassId, int object) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    int c = heap.getClassId(object);

    Boolean referenceClass = referentCache.get(c);

    if (referenceClass == null) {
      referenceClass = InstanceSelector.isSubtypeOf(heap, c, referenceClassId);
      referentCache.put(c, referenceClass);
    }

    return referenceClass ? heap.getReference(object, referentIndex + 1) : object;
  }


  @Override
  public Inspection.InspectionResult[] getGroups() {
    return arrayGroups;
  }
}
