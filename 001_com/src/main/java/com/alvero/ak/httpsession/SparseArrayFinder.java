/*
 * Finds reference arrays with many null slots. A selected object is kept if it is a non-primitive
 * array with at least alwaysReportSize slots and a null share of at least minThreshold percent.
 * Kept arrays are bucketed by class. Each bucket becomes one SparseArrayEntry with the combined
 * null percentage and the bytes those null slots take.
 */
package com.alvero.ak.httpsession;

import app.hash.IntBuffer;
import app.hash.IntMap;
import app.hash.IntMapCallback;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressModel;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

final class SparseArrayFinder implements ResultProvider {
  private final BaseInspection.ResultGroup[] groups;

  public SparseArrayFinder(
      HeapMarker nodeIds,
      int minThreshold,
      int alwaysReportSize,
      @NotNull IconSet profile) {
    // minThreshold must lie in 1 to 100, since it is compared with a whole percentage.
    if (minThreshold <= 0) {
      Checks.assertionFailed();
    }
    if (minThreshold > 100) {
      Checks.assertionFailed();
    }
    HeapSnapshot snapshot = nodeIds.getMemPart();
    IntMap<IntBuffer> buckets = new IntMap<>(1000, 1f);
    ProgressModel.ProgressCounter progressCounter =
        ProgressModel.getCurrent().createCounter(nodeIds);
    while (progressCounter.advance()) {
      int objectId = progressCounter.getCount();
      if (!matchesThresholds(snapshot, objectId, minThreshold, alwaysReportSize)) {
        continue;
      }
      int classId = snapshot.getClassId(objectId);
      IntBuffer nodeIdList = buckets.get(classId);
      if (nodeIdList == null) {
        nodeIdList = new IntBuffer(2);
        buckets.put(classId, nodeIdList);
      }
      nodeIdList.add(objectId);
    }
    // Sized to the bucket count; the callback fills it in iteration order through groupIndex.
    groups = new BaseInspection.ResultGroup[buckets.size()];
    buckets.forEachEntry(
        new IntMapCallback() {
          int groupIndex;

          public boolean visit(int classId, IntBuffer value) {
            int[] classObjectIds = value.toArray();
            long totalReferenceCount = 0;
            long totalNullReferenceCount = 0;
            // Example: arrays of 10 and 30 slots with 5 and 27 nulls give totals of 40 and 32.
            // That makes a percentage of 80, and with 8-byte pointers a size of 256 bytes.
            for (int objectId : classObjectIds) {
              totalReferenceCount += getReferenceCount(snapshot, objectId);
              totalNullReferenceCount += countNullReferences(snapshot, objectId);
            }
            groups[groupIndex++] =
                new SparseArraysInspection.SparseArrayEntry(
                    snapshot
                        .getClassInfo(classId)
                        .getClassRef()
                        .resolve(),
                    classObjectIds,
                    percent(totalReferenceCount, totalNullReferenceCount),
                    totalNullReferenceCount * snapshot.getPointerSize(),
                    profile);
            return true;
          }

          // The raw callback's execute forwards to visit with the value cast to IntBuffer.
          @Override
          public boolean execute(int key, Object value) {
            return visit(key, (IntBuffer) value);
          }
        });
  }

  private static boolean matchesThresholds(
      HeapSnapshot snapshot, int id, int minThreshold, int alwaysReportSize) {
    return snapshot.isArray(id)
        && !snapshot.isPrimitiveArray(id)
        && getReferenceCount(snapshot, id) >= alwaysReportSize
        && getPercentage(snapshot, id) >= minThreshold;
  }

  // slot 0 is not an array element
  private static int getReferenceCount(HeapSnapshot snapshot, int id) {
    return snapshot.getRefCount(id) - 1;
  }

  public static int getPercentage(HeapSnapshot snapshot, int objectId) {
    int nullRefCount = countNullReferences(snapshot, objectId);
    int fillingPercentage = percent(getReferenceCount(snapshot, objectId), nullRefCount);
    return fillingPercentage;
  }

  private static int percent(long total, long value) {
    // A total of 0 or less yields 0 instead of dividing by zero, and the product is taken in long
    // before narrowing. Example: 40 slots with 32 null gives 80.
    return total <= 0 ? 0 : (int) (value * 100 / total);
  }

  static int getTotalSize(HeapSnapshot snapshot, int id) {
    int count = countNullReferences(snapshot, id);
    return count * snapshot.getPointerSize();
  }

  private static int countNullReferences(HeapSnapshot snapshot, int id) {
    int refCount = snapshot.getRefCount(id);
    if (refCount > 0) {
      // For a truncated array only slot 1 is read. If it is null, all refCount - 1 slots count as
      // null; otherwise none do.
      if (snapshot.isTruncated(id)) {
        int first = snapshot.getRef(id, 1);
        return first == 0 ? refCount - 1 : 0;
      }
    }
    int count = 0;
    // Starts at 1 because slot 0 is not an element, matching getReferenceCount.
    for (int i = 1; i < refCount; i++) {
      int refId = snapshot.getRef(id, i);
      if (refId == 0) {
        count++;
      }
    }
    return count;
  }

  @Override
  public BaseInspection.ResultGroup[] getResults() {
    return groups;
  }
}
