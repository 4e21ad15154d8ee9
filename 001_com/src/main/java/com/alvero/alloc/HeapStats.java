/*
 * Static aggregations of allocation data with optional thread, frame, class and age filters. The
 * data comes from two sources. The first is the snapshot's alloc info table, whose entries hold
 * start (used as the instance count), end and size, and whose frame comes from getObjectSize. The
 * second is per-object allocator data in a HeapSnapshot for ids 1 up to the scratch set capacity.
 * An age bucket comes from end divided by start for table entries, or from the object's own age
 * data. Constructor frames are detected by resolveClass and, in the frame-keyed passes, charged to
 * their parent frame.
 */
package com.alvero.alloc;

import app.hash.IntLongMap;
import app.hash.IntMap;
import app.hash.ObjectIndexMap;
import app.hash.ObjectLongMap;
import app.hash.ValueArray;
import com.alvero.graph.AllocStats;
import com.alvero.graph.Database;
import com.alvero.graph.FrameTable;
import com.alvero.graph.Method;
import com.alvero.graph.SnapshotData;
import com.alvero.graph.ThreadAllocStats;
import com.alvero.graph.ThreadRecord;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.reference.ClassRef;
import com.alvero.util2.Checks;
import com.alvero.util2.SparseCounter;
import com.alvero.util2.log.Log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HeapStats {

  /**
   * Fills per-class totals in two passes. The table pass fills reachableCount and reachableSize,
   * counting only entries whose frame is a constructor. The object pass adds one per recorded
   * object to garbageCount and its shallow size to garbageSize.
   */
  public static void fillGarbageByClass(
    @NotNull Database db,
    @Nullable ThreadRecord threadFilter,
    @Nullable PooledBitMarker classMatcher,
    @Nullable AgeRange ageRangeFilter,
    @NotNull final ObjectLongMap<ClassRef> reachableCount,
    @NotNull final ObjectLongMap<ClassRef> reachableSize,
    @NotNull final ObjectIndexMap<ClassRef> garbageCount,
    @NotNull final ObjectLongMap<ClassRef> garbageSize)
  {
    // When allocation profiling is off, all four maps are left untouched.
    if (!db.isAllocationProfiling()) return;

    final SnapshotData sd = db.getState().getSnapshotInfo();
    final FrameTable ft = sd.getReferenceTable();
    sd.getAllocInfoTable().forEach((tfi, stats) -> {
      // Entries with frame 0 are logged and skipped.
      final int frame = sd.getObjectSize(tfi);
      if (frame == 0) {
        Log.log("fillClass2Garbage: frame=0 tfi=" + tfi);
        return;
      }
      if (classMatcher != null && !classMatcher.isMarked(frame)) return;
      if (threadFilter != null && threadFilter.threadId != sd.getObjectTag(tfi)) return;
      if (ageRangeFilter != null) {
        // start is clamped to at least 1 so a zero count does not divide by zero. For example, end
        // 500 with start 10 gives forAge(50).
        AgeRange ar = AgeRange.forAge(stats.end / Math.max(stats.start, 1));
        if (ar != ageRangeFilter) return;
      }
      final long count = stats.start;
      final long size = stats.size;
      // Only constructor frames resolve to a class. All other entries are logged and dropped.
      final ClassRef cls = resolveClass(ft, frame);
      if (cls == null) {
        Log.log("fillClass2Garbage: no class tfi=" + tfi + " frame=" + frame + " count=" + count + " size=" + size);
        return;
      }
      reachableCount.add(cls, count);
      reachableSize.add(cls, size);
    });

    final HeapSnapshot memPart = db.requireMemPart();
    final int n = memPart.getScratchSet().getCapacity();
    // Ids start at 1. An allocator thread of 0 means nothing was recorded for the object, so it is
    // skipped.
    for (int i = 1; i < n; i++) {
      final int tfi = memPart.getAllocatorThread(i);
      if (tfi == 0) continue;
      if (classMatcher != null) {
        int resolvedFrame = memPart.getAllocatorFrameResolved(i);
        if (!classMatcher.isMarked(resolvedFrame)) continue;
      }
      // Here the filter compares against the allocator thread value itself. The table pass
      // compares against getObjectTag(tfi) instead.
      if (threadFilter != null && threadFilter.threadId != tfi) continue;
      if (ageRangeFilter != null && memPart.getAgeBucket(i) != ageRangeFilter) continue;
      final long shallowSize = memPart.getShallowSize(i);
      ClassRef ref = memPart.getClassInfoOf(i).getClassRef().getName();
      garbageCount.add(ref, 1);
      garbageSize.add(ref, shallowSize);
    }
  }

  /**
   * Same as the table pass of fillGarbageByClass but without an age filter. It adds per-class
   * counts and sizes of constructor entries.
   */
  public static void fillAllocatedByClass(
    @NotNull Database db,
    @Nullable ThreadRecord threadFilter,
    @Nullable PooledBitMarker classMatcher,
    @NotNull final ObjectLongMap<ClassRef> allocCount,
    @NotNull final ObjectLongMap<ClassRef> allocSize)
  {
    if (!db.isAllocationProfiling()) return;

    final SnapshotData sd = db.getState().getSnapshotInfo();
    final FrameTable ft = sd.getReferenceTable();
    sd.getAllocInfoTable().forEach((tfi, stats) -> {
      final int frame = sd.getObjectSize(tfi);
      if (frame == 0) {
        Log.log("fillClass2Garbage: frame=0 tfi=" + tfi);
        return;
      }
      if (classMatcher != null && !classMatcher.isMarked(frame)) return;
      if (threadFilter != null && threadFilter.threadId != sd.getObjectTag(tfi)) return;
      final long count = stats.start;
      final long size = stats.size;
      final ClassRef cls = resolveClass(ft, frame);
      if (cls == null) {
        Log.log("fillClass2Allocated: no class tfi=" + tfi + " frame=" + frame + " thread=" + sd.getObjectTag(tfi) + " count=" + count + " size=" + size);
        return;
      }
      allocCount.add(cls, count);
      allocSize.add(cls, size);
    });
  }

  /**
   * Sums the allocation table stats per frame. Allocations made in a constructor are attributed to the calling frame.
   *
   * @param sd               Snapshot data to populate from
   * @param threadFilter     Thread filter
   * @param classMatcher     Frame matcher
   * @param methodFilter     Class filter
   * @param end2frame        Receives the end values per frame
   * @param start2frame      Receives the start values per frame
   * @param size2frame       Receives the sizes per frame, if not null
   */
  private static void fillFrameStats(
    @NotNull final SnapshotData sd,
    @Nullable ThreadRecord threadFilter,
    @Nullable PooledBitMarker classMatcher,
    @Nullable ClassRef methodFilter,
    @NotNull final IntLongMap end2frame,
    @NotNull final IntLongMap start2frame,
    @Nullable final IntLongMap size2frame)
  {
    FrameTable ft = sd.getReferenceTable();

    sd.getAllocInfoTable().forEach((tfi, stats) -> {
      final int frame = sd.getObjectSize(tfi);
      if (frame == 0) {
        Log.log("fillClass2Garbage: frame=0 tfi=" + tfi);
        return;
      }
      ClassRef cls = resolveClass(ft, frame);
      // With a filter set, entries whose frame is not a constructor resolve to null and are
      // dropped.
      if (methodFilter != null && !methodFilter.equals(cls)) return;

      int keyFrame;
      if (cls != null) {
        // Constructor entries are keyed by the calling frame. A negative parent triggers
        // Checks.fail. The frame matcher is then checked against this key frame, not the original
        // frame.
        keyFrame = ft.parentFrameOf(frame);
        if (keyFrame < 0) Checks.fail();
      }
      else {
        keyFrame = frame;
      }
      if (classMatcher != null && !classMatcher.isMarked(keyFrame)) return;
      if (threadFilter != null && threadFilter.threadId != sd.getObjectTag(tfi)) return;

      // Values are summed, so several entries that map to one key frame all count.
      end2frame.put(keyFrame, end2frame.get(keyFrame) + stats.end);
      start2frame.put(keyFrame, start2frame.get(keyFrame) + stats.start);
      if (size2frame != null) {
        size2frame.put(keyFrame, size2frame.get(keyFrame) + stats.size);
      }
    });
  }


  /**
   * Buckets data by AgeRange. Live totals come from per-key-frame sums of the alloc table, and
   * garbage totals count each recorded object.
   */
  public static void fillByCategory(
    @NotNull final HeapSnapshot db,
    @Nullable ClassRef classFilter,
    @Nullable ThreadRecord threadFilter,
    @Nullable PooledBitMarker methodMatcher,
    @NotNull final ObjectLongMap<AgeRange> liveByCategory,
    @NotNull final ObjectLongMap<AgeRange> sizeByCategory,
    @NotNull final ObjectIndexMap<AgeRange> garbageByCategory,
    @NotNull final ObjectLongMap<AgeRange> garbageSizeByCategory)
  {

    IntLongMap end2frame = new IntLongMap();
    IntLongMap start2frame = new IntLongMap();
    IntLongMap size2frame = new IntLongMap();
    fillFrameStats(db.getSnapshotInfo(), threadFilter, methodMatcher, classFilter, end2frame, start2frame, size2frame);

    end2frame.forEach((frame, end) -> {
      long start = start2frame.get(frame);
      if (start != 0) {
        // The bucket uses the summed ratio. For example, entries with end 300 and start 10 plus
        // end 100 and start 10 on one key frame give 400/20, so forAge(20). Frames whose summed
        // start is 0 are skipped.
        final AgeRange bucket = AgeRange.forAge(end / start);
        liveByCategory.add(bucket, start);
        sizeByCategory.add(bucket, size2frame.get(frame));
      }
      return true;
    });

    int n = db.getScratchSet().getCapacity();
    for (int i = 1; i < n; i++) {
      final int tfi = db.getAllocatorThread(i);
      if (tfi == 0) continue;
      int frame = db.getAllocatorFrameResolved(i);
      if (methodMatcher != null && !methodMatcher.isMarked(frame)) continue;
      if (threadFilter != null && threadFilter.threadId != tfi) continue;
      if (classFilter != null) {
        ClassInfo ci = db.getClassInfoOf(i);
        // Under a class filter, an object without class info triggers Checks.fail.
        if (ci == null) Checks.fail();
        if (!classFilter.equals(ci.getClassRef().getName())) continue;
      }
      final long size = db.getShallowSize(i);
      // Objects are bucketed by their allocation age directly, not by an end/start ratio.
      AgeRange ar = AgeRange.forAge(db.getAllocationAgeMs(i));
      garbageByCategory.add(ar, 1);
      garbageSizeByCategory.add(ar, size);
    }
  }

  /**
   * Fills the frame-indexed arrays of stats. Each value is added to its frame and to every
   * ancestor reached through parentFrameOf until -1, so a frame's total includes its descendants.
   * The alloc table pass writes the thread-stats totals. The per-object pass writes objectCount,
   * totalSize and, when perThread is set, the per-thread maps.
   */
  public static void fillDominatedStats(
    @NotNull final HeapSnapshot db,
    boolean perThread,
    @Nullable ClassRef classFilter,
    @Nullable AgeRange aggeRangeFilter,
    @NotNull AllocStats stats)
  {
    SnapshotData sd = db.getSnapshotInfo();
    final IntLongMap end2frame;
    final IntLongMap start2frame;
    if (aggeRangeFilter != null) {
      // An age filter combined with perThread triggers Checks.fail.
      if (perThread) Checks.fail();
      end2frame = new IntLongMap();
      start2frame = new IntLongMap();
      // Sums over all threads and frames, restricted only by class, so the age ratio below is the
      // same one fillByCategory would compute.
      fillFrameStats(sd, null, null, classFilter, end2frame, start2frame, null);
    }
    else {
      end2frame = null;
      start2frame = null;
    }

    FrameTable ft = sd.getReferenceTable();
    final int nFrames = sd.getObjectCount();
    ThreadAllocStats tas = stats.getThreadStats();
    final ValueArray countDominated = tas.totalCount;
    final ValueArray sizeDominated = tas.totalSize;
    final IntMap countDominatedByThread = tas.countByThread;
    final IntMap sizeDominatedByThread = tas.sizeByThread;
    // The totals are zeroed for frames 0 to nFrames-1 before accumulating.
    countDominated.fill(0, nFrames, 0);
    sizeDominated.fill(0, nFrames, 0);

    sd.getAllocInfoTable().forEach((tfi, stats1) -> {
      final int frame = sd.getObjectSize(tfi);
      if (frame == 0) {
        return;
      }
      ClassRef cls = resolveClass(ft, frame);
      if (classFilter != null && !classFilter.equals(cls)) return;
      int keyFrame;
      if (cls != null) {
        keyFrame = ft.parentFrameOf(frame);
        if (keyFrame < 0) Checks.fail();
      }
      else {
        keyFrame = frame;
      }
      if (aggeRangeFilter != null) {
        long start = start2frame.get(keyFrame);
        // Under an age filter, key frames whose summed start is 0 have no ratio and are skipped.
        if (start == 0) return;
        if (aggeRangeFilter != AgeRange.forAge(end2frame.get(keyFrame) / start)) return;
      }

      final long allocations = stats1.start; // number of instances
      final long size = stats1.size;
      // Without perThread, tid is 0 and both maps stay null and unused.
      final int tid = perThread ? sd.getObjectTag(tfi) : 0;
      SparseCounter countMap = perThread ? ThreadAllocStats.getOrCreate(countDominatedByThread, tid, nFrames) : null;
      SparseCounter sizeMap = perThread ? ThreadAllocStats.getOrCreate(sizeDominatedByThread, tid, nFrames) : null;
      // the frame and all its ancestors get the allocations
      for (int i = keyFrame; i != -1; i = ft.parentFrameOf(i)) {
        if (perThread) {
          countMap.add(i, allocations);
          sizeMap.add(i, size);
        }
        countDominated.add(i, allocations);
        sizeDominated.add(i, size);
      }
    });

    final ValueArray objectCount = stats.objectCount;
    final ValueArray objectSize = stats.totalSize;
    final IntMap countByThread = stats.perThreadCount;
    final IntMap sizeByThread = stats.perThreadSize;
    objectCount.fill(0, nFrames, 0);
    objectSize.fill(0, nFrames, 0);

    int n = db.getScratchSet().getCapacity();
    for (int i = 1; i < n; i++) {
      final int tfi = db.getAllocatorThread(i);
      if (tfi == 0) continue;
      if (classFilter != null) {
        ClassRef ref = db.getClassInfoOf(i).getClassRef().getName();
        if (!classFilter.equals(ref)) continue;
      }
      if (aggeRangeFilter != null && aggeRangeFilter != db.getAgeBucket(i)) continue;

      final long size = db.getShallowSize(i);
      SparseCounter countMap = perThread ? ThreadAllocStats.getOrCreate(countByThread, tfi, nFrames) : null;
      SparseCounter sizeMap = perThread ? ThreadAllocStats.getOrCreate(sizeByThread, tfi, nFrames) : null;
      // Each object adds one to the count and its shallow size to the size of its resolved
      // allocator frame and of every ancestor.
      for (int frame = db.getAllocatorFrameResolved(i); frame != -1; frame = ft.parentFrameOf(frame)) {
        objectCount.increment(frame);
        objectSize.add(frame, size);
        if (perThread) {
          countMap.increment(frame);
          sizeMap.add(frame, size);
        }
      }
    }
  }

  /**
   * Marks in dest each object id that has an allocator thread and passes every non-null filter.
   * dest is only added to, never cleared here.
   */
  public static void markMatching(
    @NotNull HeapSnapshot db,
    @Nullable ClassRef classRefFilter,
    @Nullable ThreadRecord threadFilter,
    @Nullable PooledBitMarker frameFilter,
    @Nullable AgeRange ageRangeFilter,
    @NotNull HeapMarker dest)
  {
    int n = db.getScratchSet().getCapacity();
    for (int i = 1; i < n; i++) {
      final int tfi = db.getAllocatorThread(i);
      if (tfi == 0) continue;
      if (classRefFilter != null) {
        ClassInfo ci = db.getClassInfoOf(i);
        if (!classRefFilter.equals(ci.getClassRef().getName())) continue;
      }
      if (ageRangeFilter != null && db.getAgeBucket(i) != ageRangeFilter) continue;
      if (frameFilter != null) {
        int resolvedFrame = db.getAllocatorFrameResolved(i);
        if (!frameFilter.isMarked(resolvedFrame)) continue;
      }
      if (threadFilter != null && threadFilter.threadId != tfi) continue;
      dest.mark(i);
    }
  }

  /**
   * Returns the class of the frame's method if that method is a constructor, otherwise null.
   */
  @Nullable
  private static ClassRef resolveClass(@NotNull FrameTable ft, int frame) {
    Method m = ft.findMethod(frame);
    // Returns null when no method is found or the method is not a constructor.
    return m == null ? null : m.constructor ? m.getClassName() : null;
  }
}
