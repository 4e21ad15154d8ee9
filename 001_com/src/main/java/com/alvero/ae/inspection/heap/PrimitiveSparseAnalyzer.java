/*
 * Finds primitive arrays in the marked part of the heap whose share of zero elements and length
 * reach the given minimums. It groups them by type index and builds one PrimitiveSparseArrayEntry
 * per group, holding the group's zero percentage and the bytes taken by zeros. A heap with a PHD
 * profile yields no results and is not scanned. The static helpers percentZeros and wasteBytes are
 * also called by the inspection's columns to compute values for single arrays on demand.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntList;
import app.hash.IntObjectMap;
import app.hash.IntObjectVisitor;

import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.IconSet;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.marker.MemPartMarker;

final class PrimitiveSparseAnalyzer implements FindingsProvider {
  private final Inspection.InspectionResult[] results;

  public PrimitiveSparseAnalyzer(final MemPartMarker root, final int minSparseRatio, final int minLength,
                                 @NotNull final IconSet iconSet) {
    final Heap heap = root.getMemPart();
    // For a PHD profile the result is empty and the option checks below are never run.
    if (heap.getProfile().isPhd()) {
      results = Inspection.InspectionResult.EMPTY_ARRAY;
    }
    else {
      // minSparseRatio must lie within 1..100; minLength is not checked.
      Preconditions2.requirePositive(minSparseRatio);
      Preconditions2.requireTrue(minSparseRatio <= 100);

      // Maps each type index to the indices of the matching arrays of that type.
      final IntObjectMap<IntList> matches = new IntObjectMap<>(1000, 1);
      final AnalysisProgress.SetBitIterator it = AnalysisProgress.current().track(root);
      while (it.tryAdvance()) {
        final int idx = it.getTotal();
        if (!matchesCriteria(heap, idx, minSparseRatio, minLength)) {
          continue;
        }

        final int classId = heap.getTypeIndex(idx);
        // The list for a type is created when its first matching array is met.
        IntList arrays = matches.get(classId);
        if (arrays == null) {
          arrays = new IntList(2);
          matches.put(classId, arrays);
        }

        arrays.add(idx);
      }

      // One slot per map entry; the visitor fills them in visiting order through position.
      results = new Inspection.InspectionResult[matches.size()];
      matches.forEachEntry(new IntObjectVisitor() {
        int position;

        public boolean addEntry(final int key, final IntList arrays) {
          final int[] array = arrays.toArray();

          // Totals span all arrays of the group, so the stored percent is for the group: lengths
          // 100 and 300 with 60 and 240 zeros give 300 * 100 / 400 = 75.
          long count = 0;
          long zeroCount = 0;
          long waste = 0;
          for (int i : array) {
            count += getSize(heap, i);
            zeroCount += zeroCount(heap, i);
            waste += wasteBytes(heap, i);
          }


          final SparsePrimitiveArraysInspection.PrimitiveSparseArrayEntry entry =
            new SparsePrimitiveArraysInspection.PrimitiveSparseArrayEntry(heap.getClassInfo(key).getHeapClass().getClassName(),
                                                                          array, percent(count, zeroCount), waste,
                                                                          iconSet);
          results[position++] = entry;

          return true;
        }

        @Override
        public boolean execute(final int key, final Object value) {
          return addEntry(key, (IntList)value);
        }
      });
    }
  }

  private static boolean matchesCriteria(final Heap heap, final int arrayIndex, final int minSparseRatio,
                                         final int minLength) {
    // The checks short-circuit, so a non-primitive array never has its length or zero count read.
    return heap.isPrimitiveArray(arrayIndex) && getSize(heap, arrayIndex) >= minLength && percentZeros(heap, arrayIndex) >= minSparseRatio;
  }

  private static long getSize(final Heap heap, final int arrayIndex) {
    return heap.getArrayLength(arrayIndex);
  }

  /**
   * @return value from 0 to 100
   */
  public static int percentZeros(final Heap heap, final int arrayIndex) {
    // Zeros times 100 divided by length, truncated: 7 zeros in 9 elements give 77.
    return percent(getSize(heap, arrayIndex), zeroCount(heap, arrayIndex));
  }

  private static int percent(final long total, final long part) {
    // An empty array yields 0 instead of dividing by zero; the product is computed in long, so
    // large counts do not overflow int.
    if (total <= 0) {
      return 0;
    }

    return (int)(part * 100 / total);
  }

  static long wasteBytes(@NotNull final Heap heap, final int arrayIndex) {
    final char ch = heap.getArrayInfo(arrayIndex).getElementType();
    // Element size comes from the type-size table for the element's type char; 50 zeros at 4 bytes
    // each give 200.
    final int size = heap.getTypeSizes().sizeOf(ch);
    return zeroCount(heap, arrayIndex) * size;
  }

  private static long zeroCount(@NotNull final Heap heap, final int arrayIndex) {
    return heap.getArrayStatistics().countZeros(arrayIndex);
  }

  @Override
  public Inspection.InspectionResult[] getResults() {
    return results;
  }
}
