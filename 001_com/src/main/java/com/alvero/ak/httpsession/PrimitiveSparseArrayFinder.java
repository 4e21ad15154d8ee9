/*
 * Scans the marked objects for primitive arrays that meet a minimum length and whose share of zero
 * elements reaches a threshold percentage. It groups them by array class and builds one result
 * entry per class with the combined zero percentage and the bytes held by zeros. The static
 * helpers compute per-array length, zero count, zero percentage and zero waste, and the
 * inspection's table columns also call them.
 */
package com.alvero.ak.httpsession;

import com.alvero.ui.ProgressModel;
import com.alvero.util2.Checks;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.alloc.HeapSnapshot;
import app.hash.IntBuffer;
import app.hash.IntMap;
import app.hash.IntMapVisitor;
import com.alvero.ui.IconSet;

import org.jetbrains.annotations.NotNull;

final class PrimitiveSparseArrayFinder implements ResultProvider {
  private final BaseInspection.ResultGroup[] arrays;

  public PrimitiveSparseArrayFinder(HeapMarker marker, int minZeroSkew, int minElementCount, @NotNull IconSet icons) {
    HeapSnapshot snapshot = marker.getMemPart();
    // Portable Heap Dumps get no results; the inspection's availability message
    // covers this case.
    if (snapshot.getSnapshotInfo().isPhd()) {
      arrays = BaseInspection.ResultGroup.EMPTY;
      return;
    }
    // minZeroSkew must lie in 1..100; any other value goes to Checks.failRange.
    if (minZeroSkew <= 0) {
      Checks.failRange();
    }
    if (minZeroSkew > 100) {
      Checks.failRange();
    }

    // Maps each array class id to the ids of the matching arrays of that class.
    IntMap<IntBuffer> allArrays = new IntMap<>(1000, 1f);
    ProgressModel.ProgressCounter pc = ProgressModel.getCurrent().createCounter(marker);
    while (pc.advance()) {
      int id = pc.getCount();
      if (!matchesFilter(snapshot, id, minZeroSkew, minElementCount)) {
        continue;
      }
      int arrayType = snapshot.getClassId(id);
      IntBuffer ids = allArrays.get(arrayType);
      if (ids == null) {
        ids = new IntBuffer(2);
        allArrays.put(arrayType, ids);
      }
      ids.add(id);
    }

    // There is one slot per class, filled in map iteration order; visit always returns true, so
    // the iteration is never cut short.
    arrays = new BaseInspection.ResultGroup[allArrays.size()];
    allArrays.forEach(new IntMapVisitor() {
      int index;

      public boolean visit(int clazz, IntBuffer buf) {
        int[] idArr = buf.toArray();
        long totalLength = 0;
        long zeroCount = 0;
        long wastedBytes = 0;
        for (int id : idArr) {
          totalLength += getLength(snapshot, id);
          zeroCount += getZeroCount(snapshot, id);
          wastedBytes += getZeroWaste(snapshot, id);
        }
        // The class percentage comes from summed counts, not from an average: arrays of length 100
        // with 90 zeros and length 300 with 150 zeros give 240 of 400, so 60, not 70.
        arrays[index++] = new SparsePrimitiveArraysInspection.PrimitiveEntry(snapshot.getClassInfo(clazz).getInfo().toClassRef(), idArr,
                                             percent(totalLength, zeroCount), wastedBytes, icons);
        return true;
      }

      @Override
      public boolean execute(int arg0, Object arg1) {
        return visit(arg0, (IntBuffer)arg1);
      }
    });
  }

  private static boolean matchesFilter(HeapSnapshot snapshot, int id, int minZeroSkew, int minLength) {
    return snapshot.isPrimitiveArray(id) && getLength(snapshot, id) >= minLength && getZeroPercent(snapshot, id) >= minZeroSkew;
  }

  private static long getLength(HeapSnapshot snapshot, int id) {
    return snapshot.getElementCount(id);
  }

  public static int getZeroPercent(HeapSnapshot snapshot, int id) {
    long length = getLength(snapshot, id);
    long zeroCount = getZeroCount(snapshot, id);
    return percent(length, zeroCount);
  }

  private static int percent(long length, long zeroCount) {
    if (length <= 0) {
      return 0;
    }
    // Multiplying before dividing keeps integer division from truncating to 0: 37 zeros in 50 give
    // 3700/50 = 74. A length of 0 returns 0 instead of dividing by zero.
    return (int)(100 * zeroCount / length);
  }

  static long getZeroWaste(@NotNull HeapSnapshot snapshot, int id) {
    char type = snapshot.getClassInfoOf(id).getTypeCode();
    // Waste is the zero count times the byte size for the array's type code; for example, 10 zeros
    // at 8 bytes each give 80.
    int size = snapshot.getSizeCalculator().sizeOf(type);
    return getZeroCount(snapshot, id) * size;
  }

  private static long getZeroCount(@NotNull HeapSnapshot snapshot, int id) {
    return snapshot.getMemStatistics().countZeroElements(id);
  }

  @Override
  public BaseInspection.ResultGroup[] getResults() {
    return arrays;
  }
}
