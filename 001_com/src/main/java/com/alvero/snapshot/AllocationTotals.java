/*
 * Sums allocation counts and sizes from a profile's allocation records into per-frame totals. Each
 * record's values are added to its allocation frame and to every frame above it on the frame
 * table's parent chain. accumulate passes a callback to the AllocInfoTable's addListener. The
 * totals are kept in the public lists and, when source partitioning is on, also in LongTables
 * keyed by the profile's low value for the record. start is another way to call accumulate, and
 * the getters give 0 for frames past the end of a list.
 */
package com.alvero.snapshot;

import app.hash.IntObjectMap;
import app.hash.LongArrayList;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ClassName;
import com.alvero.util.LongTable;

public final class AllocationTotals {
  /* stats */
  public final @NotNull LongArrayList objectCounts = new LongArrayList();
  public final @NotNull LongArrayList objectSizes = new LongArrayList();

  public final @NotNull IntObjectMap<LongTable> countTables = new IntObjectMap<>();
  public final @NotNull IntObjectMap<LongTable> sizeTables = new IntObjectMap<>();

  public long getObjectCount(int n) {
    // Frames beyond the filled range read as 0 instead of failing.
    return n < objectCounts.size() ? objectCounts.get(n) : 0;
  }

  public long getObjectSize(int n) {
    return n < objectSizes.size() ? objectSizes.get(n) : 0;
  }

  public void accumulate(final @NotNull ProfileData profile, final @Nullable2 ClassName allocClass, final boolean sourcePartitioning) {
    final AllocInfoTable allocInfo = profile.getAllocInfo();
    // With no records the existing totals are left as they are, and the zeroing below is skipped
    // as well.
    if (!allocInfo.hasRecords()) return;

    final FrameTable methodIndex = profile.getFrameTable();
    final int methodCount = profile.getMethodCount();

    final LongArrayList objectCounts = this.objectCounts;
    final LongArrayList objectSizes = this.objectSizes;
    final IntObjectMap<LongTable> countTables = this.countTables;
    final IntObjectMap<LongTable> sizeTables = this.sizeTables;

    // Zeroes the first methodCount entries before summing. The per-line tables are not cleared
    // here, so they keep what earlier calls added.
    objectCounts.fill(0, methodCount, 0);
    objectSizes.fill(0, methodCount, 0);

    allocInfo.addListener((allocIndex, record) -> {
      int allocFrame = profile.getHighValue(allocIndex);
      // A high value of 0 means the record has no allocation frame, so the record is skipped.
      if (allocFrame == 0) return;

      ClassName allocInClass = allocClassOf(methodIndex, allocFrame);
      // A null allocClass accepts every record. Otherwise only records whose frame is an isInit
      // method owned by that class are counted.
      if (allocClass == null || allocClass.equals(allocInClass)) {
        // When the frame is an isInit method, summing starts at its parent frame, so the caller
        // gets the value instead of the init method.
        if (allocInClass != null) allocFrame = Preconditions2.checkIndex(methodIndex.parentFrame(allocFrame));

        final long countValue = record.refId;
        final long sizeValue = record.mySize;

        final int sourceLine = sourcePartitioning ? profile.getLowValue(allocIndex) : 0;
        final LongTable countTable = sourcePartitioning ? getOrCreateTable(countTables, sourceLine) : null;
        final LongTable sizeTable = sourcePartitioning ? getOrCreateTable(sizeTables, sourceLine) : null;

        // Climbs parent links until parentFrame yields -1, adding to each frame on the way; e.g.
        // if 7's parent is 3 and 3's parent is -1, the record adds to entries 7 and 3.
        for (int ac = allocFrame; ac != -1; ac = methodIndex.parentFrame(ac)) {
          if (sourcePartitioning) {
            countTable.increment(ac, countValue);
            sizeTable.increment(ac, sizeValue);
          }

          objectCounts.increment(ac, countValue);
          objectSizes.increment(ac, sizeValue);
        }
      }
    });
  }

  /**
   * Reuses the table for a source line or creates and stores an empty one, so records on the same
   * line share one table.
   */
  static public @NotNull LongTable getOrCreateTable(final @NotNull IntObjectMap<LongTable> partitions, int sourceLine) {
    LongTable result = partitions.get(sourceLine);
    if (result == null) {
      result = new LongTable();
      partitions.put(sourceLine, result);
    }
    return result;
  }

  static public @Nullable2 ClassName allocClassOf(final @NotNull FrameTable methodIndex, int allocFrame) {
    final MethodInfo mi = methodIndex.getMethod(allocFrame);
    // Yields the owner class only for an isInit method; any other method, or a missing one, gives
    // null.
    return mi == null ? null : !mi.isInit ? null : mi.getOwner();
  }

  public void start(final @NotNull ProfileData profile, final @Nullable2 ClassName allocClass, final boolean sourcePartitioning) {
    accumulate(profile, allocClass, sourcePartitioning);
  }

  public long getAllocations(int frame) { return getObjectCount(frame); }
}
