/*
 * Collects DirectByteBuffer instances that are not attached, groups them by class and totals each
 * group's native capacity. The constructor scans the objects of the start marker, tests each one
 * with isOrphanDirectBuffer and files matching ids per class id in an IntMap. It then visits the
 * map once to build one DirectBufferGroup per class. getNativeSize is also used by
 * DirectBuffersInspection to size single rows.
 */
package com.alvero.ak.httpsession;

import app.hash.IntBuffer;
import app.hash.IntMap;
import app.hash.IntMapVisitor;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ValueDecoder;
import com.alvero.alloc.types.CapacityValue;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DirectBufferGroups implements ResultProvider {
  private final BaseInspection.ResultGroup[] groups;

  public DirectBufferGroups(@NotNull HeapMarker startWith, @NotNull IconSet profile) {
    HeapSnapshot heapSnapshot = startWith.getMemPart();
    // Portable Heap Dumps, for which the availability message says the inspection is unavailable,
    // give no results at all.
    if (heapSnapshot.getSnapshotInfo().isPhd()) {
      this.groups = BaseInspection.ResultGroup.EMPTY;
      return;
    }

    IntMap<IntBuffer> map = new IntMap<IntBuffer>(1000, 1f);
    ProgressModel.ProgressCounter counter = ProgressModel.getCurrent().createCounter(startWith);
    while (counter.advance()) {
      int id = counter.getCount();
      if (!isOrphanDirectBuffer(heapSnapshot, id))
        continue;
      int classId = heapSnapshot.getClassId(id);
      IntBuffer arrayIds = map.get(classId);
      if (arrayIds == null)
        map.put(classId, arrayIds = new IntBuffer(2));
      arrayIds.add(id);
    }

    // Sized to the map, so the visitor's running index fills every slot exactly once.
    this.groups = new BaseInspection.ResultGroup[map.size()];
    map.forEach(new IntMapVisitor<IntBuffer>() {
      int i;

      @Override
      public boolean execute(int classId, IntBuffer arrayIds) {
        int[] arr = arrayIds.toArray();
        long nativeBytes = 0L;
        for (int arroid : arr)
          nativeBytes += getNativeSize(heapSnapshot, arroid);
        groups[i++] = new DirectBuffersInspection.DirectBufferGroup(heapSnapshot.getClassInfo(classId).getClassRef().toClassRef(), arr, nativeBytes, profile);
        return true;
      }
    });
  }

  private static boolean isOrphanDirectBuffer(@NotNull HeapSnapshot heapSnapshot, int objectId) {
    CapacityValue info = getDirectBufferInfo(heapSnapshot, objectId);
    // Classes whose extra info is not a CapacityValue are excluded before the name test.
    if (info == null)
      return false;
    // startsWith also admits any class whose name begins with this prefix, not only the exact
    // name.
    if (!heapSnapshot.getClassInfoOf(objectId).getClassName().startsWith("java.nio.DirectByteBuffer"))
      return false;
    // Only buffers for which isAttached is false are counted.
    return !info.isAttached(heapSnapshot, objectId);
  }

  @Nullable
  private static CapacityValue getDirectBufferInfo(@NotNull HeapSnapshot s, int o) {
    ValueDecoder valueDecoder = s.getClassInfoOf(o).getExtraInfo();
    return (valueDecoder instanceof CapacityValue) ? (CapacityValue) valueDecoder : null;
  }

  static long getNativeSize(HeapSnapshot heapSnapshot, int id) {
    CapacityValue info = getDirectBufferInfo(heapSnapshot, id);
    // Objects without CapacityValue info count as 0 bytes, so callers may pass any object id, such
    // as a referrer from the table.
    return info == null ? 0L : info.getCapacity(heapSnapshot, id);
  }

  @Override
  public BaseInspection.ResultGroup[] getResults() {
    return groups;
  }
}
