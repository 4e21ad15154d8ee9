/*
 * Finds objects that other heap objects reference only through synthetic "this$..." fields, and
 * groups them by class into results. The constructor does all the work in progress-tracked phases.
 * It marks elements of the given marker whose countReferences(element, true) is zero, and
 * intersects them with a full heap marker. It then unmarks any candidate that some object
 * references through a field not named "this$...", and buckets the survivors by class index. Each
 * bucket becomes one RetainedObject carrying the summed size of its members.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntList;
import app.hash.IntObjectMap;
import app.hash.IntObjectProcedure;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.SizeCalculator;
import com.alvero.annotations.NotNull;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.CollectionUtils;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.IconSet;

final class BackRefScanner implements FindingsProvider {

  private final Inspection.InspectionResult[] results;

  public BackRefScanner(MemPartMarker all, @NotNull IconSet options) {
    Heap heap = all.getMemPart();
    if (heap.getDatabase().isPhd()) {
      // A Portable Heap Dump yields an empty result array without any scan.
      results = Inspection.InspectionResult.EMPTY;
      return;
    }
    // Maps a class index to that class's surviving candidates; it outlives the marker block
    // because the results are built from it afterwards.
    IntObjectMap<IntList> inner2ref = new IntObjectMap<>();

    AnalysisProgress progress = AnalysisProgress.current();
    try (MemPartMarker inner = heap.newMarker()) {
      progress.pushRange(0, 9);
      try {
        for (AnalysisProgress.SetBitIterator i = progress.track(all); i.tryAdvance(); ) {
          int element = i.getTotal();
          if (heap.countReferences(element, true) == 0) inner.mark(element);
        }
      } finally {
        progress.popRange();
      }

      MemPartMarker objects = heap.newFullMarker();
      // Keeps only candidates also set in the full heap marker, which also drives the field scan
      // below.
      inner.and(objects);

      // Drop every candidate that is referenced through a field other than a
      // synthetic outer-instance reference ("this$...").
      progress.pushRange(10, 79);
      try {
        for (AnalysisProgress.SetBitIterator i = progress.track(objects); i.tryAdvance(); ) {
          int element = i.getTotal();
          ClassMetadata m = heap.metadataOfInstance(element);
          int refs = heap.fieldCountOf(element);
          for (int j = 0; j < refs; j++) {
            int r = heap.referenceAt(element, j);
            // Slot j is read as instance field j - 1, so slot 0 has no field name and always drops
            // its target. For example, a slot pointing to a candidate through "this$0" keeps it,
            // while one through "next" unmarks it.
            if (r != 0
                && inner.contains(r)
                && (j == 0 || !m.getInstanceFieldName(j - 1).startsWith("this$")))
              inner.unmark(r);
          }
        }
      } finally {
        progress.popRange();
      }

      progress.pushRange(80, 85);
      try {
        for (BitIterator i = inner.iterator(); i.advance(); ) {
          int element = i.current();
          CollectionUtils.getOrCreateList(inner2ref, heap.classIndexOf(element)).add(element);
        }
      } finally {
        progress.popRange();
      }
    }

    progress.pushRange(86, 99);
    try {
      results = new Inspection.InspectionResult[inner2ref.size()];
      SizeCalculator sizes = heap.sizeCalculator();
      inner2ref.forEach(
          new IntObjectProcedure<IntList>() {
            private int index;

            @Override
            public boolean execute(int refClass, IntList refs) {
              progress.setProgress(index, inner2ref.size());
              int[] objects = refs.toIntArray();
              // The index advances only here, so slots fill in forEach order and the array sized
              // from inner2ref.size() ends fully populated.
              results[index++] =
                  new RetainedByInnerInspection.RetainedObject(
                      heap.metadataOf(refClass).getOwner().getClassName(),
                      objects,
                      sizes.sizeOfAll(objects),
                      options);
              return true;
            }
          });
    } finally {
      progress.popRange();
    }
  }

  @Override
  public Inspection.InspectionResult[] getResults() {
    return results;
  }
}
