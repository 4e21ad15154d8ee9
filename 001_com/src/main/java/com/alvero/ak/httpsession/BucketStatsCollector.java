/*
 * Scans every heap object once and picks dictionaries whose class handler is a ReferenceListBase.
 * It filters them by element count and by largest bucket, keeps up to maxObjectCount of them
 * ranked by largest bucket, and groups the kept ones by class into result groups. Per-dictionary
 * stats go into bucketStats, which DictionaryHashCodeInspection reads for its table. All of this
 * work happens in the constructor, so getResults only hands back the finished array.
 */
package com.alvero.ak.httpsession;

import app.hash.IntBuffer;
import app.hash.IntMap;
import app.hash.IntObjectProcedure;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.g.d.collections.ReferenceListBase;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressModel;
import com.alvero.util2.BoundedTopList;
import com.alvero.util2.Checks;
import com.alvero.support.CollectionUtils;

import org.jetbrains.annotations.NotNull;

final class BucketStatsCollector implements ResultProvider {
  /**
   * Keyed by dictionary object index and holding only the dictionaries that were kept; it stays
   * empty when nothing qualifies.
   */
  final IntMap<BucketStats> bucketStats;
  private final BaseInspection.ResultGroup[] buckets;

  public BucketStatsCollector(@NotNull HeapMarker heapMarker, int maxObjectCount, int minObjectCount,
      int minBucketSize, @NotNull IconSet iconSet) {
    // Both counts must be positive and are rejected through Checks.fail otherwise; minBucketSize
    // gets no such check here.
    if (maxObjectCount <= 0) {
      Checks.fail();
    }
    if (minObjectCount <= 0) {
      Checks.fail();
    }

    bucketStats = new IntMap<>();
    // Ranked by the second argument to add, which is the dictionary's largest bucket size.
    BoundedTopList<IndexedBucketStats> topDictionaries = new BoundedTopList<>(maxObjectCount);
    HeapSnapshot memPart = heapMarker.getMemPart();

    ProgressModel.ProgressCounter progress = ProgressModel.getCurrent().createCounter(heapMarker);

    while (progress.advance()) {
      int index = progress.getCount();

      if (!(memPart.getClassInfoOf(index).getHandler() instanceof ReferenceListBase dictionary)) {
        continue;
      }

      // The element-count filter runs before the collision pass, so small dictionaries never have
      // their buckets walked.
      if (dictionary.getElementCount(memPart, index) < minObjectCount) {
        continue;
      }

      BucketStats stats = computeBucketStats(memPart, dictionary, index);
      if (stats == null) {
        continue;
      }

      if (stats.maxBucketSize < minBucketSize) {
        continue;
      }

      IndexedBucketStats result = new IndexedBucketStats(index, stats);
      topDictionaries.add(result, result.stats.maxBucketSize);
    }

    if (topDictionaries.size() == 0) {
      this.buckets = BaseInspection.ResultGroup.EMPTY;
      return;
    }

    // Class id maps to the indexes of the kept dictionaries of that class.
    IntMap<IntBuffer> groupMap = new IntMap<IntBuffer>(1000, 1);

    // Group the found dictionaries by their class
    for (IndexedBucketStats entry : topDictionaries) {
      int gcRootDictIndex = entry.index;

      IntBuffer bucketRoots = CollectionUtils.getOrCreateEntryAt(groupMap, memPart.getClassId(gcRootDictIndex), 2);
      bucketRoots.add(gcRootDictIndex);

      bucketStats.put(gcRootDictIndex, entry.stats);
    }

    // One slot per class; the procedure's position counter fills the slots in map iteration order.
    buckets = new BaseInspection.ResultGroup[groupMap.size()];
    groupMap.forEachEntry(new IntObjectProcedure<IntBuffer>() {
      int position;

      @Override
      public boolean execute(int classId, IntBuffer value) {
        int[] references = value.toArray();
        buckets[position++] =
            new DictionaryHashCodeInspection.DictionaryEntry(
                memPart.getClassInfo(classId).getTypeInfo().toClassRef(), references, iconSet);
        return true;
      }
    });
  }

  /**
   * Walks the per-bucket counts from collisions, skipping zeros. Example: counts [0,3,1,0,2] give
   * 3 non-empty buckets, 6 elements and a largest bucket of 3, so the average is 6/3 = 2.0. It
   * returns null for a missing or empty buffer, or one that is all zeros, which also avoids
   * dividing by zero.
   */
  private static BucketStats computeBucketStats(@NotNull HeapSnapshot memPart, @NotNull ReferenceListBase dictionary,
      int gcRootDictIndex) {
    IntBuffer bucket = dictionary.collisions(memPart, gcRootDictIndex);
    if (bucket == null || bucket.isEmpty()) {
      return null;
    }

    // [0] non-empty buckets, [1] elements in them, [2] largest bucket
    final int[] stats = new int[3];

    bucket.forEach(value -> {
      int count = value;
      if (count > 0) {
        stats[0]++;
        stats[1] += count;
        stats[2] = Math.max(stats[2], count);
      }
      return true;
    });

    final int numBuckets = stats[0];
    final int numValues = stats[1];
    final int maxCollision = stats[2];

    if (numBuckets == 0) {
      return null;
    }

    return new BucketStats((double)numValues / numBuckets, maxCollision);
  }

  @Override
  public BaseInspection.ResultGroup[] getResults() {
    return buckets;
  }

  static final class BucketStats {
    public final double avgBucketSize;
    public final int maxBucketSize;

    BucketStats(double avgBucketSize, int maxBucketSize) {
      this.avgBucketSize = avgBucketSize;
      this.maxBucketSize = maxBucketSize;
    }
  }

  static final class IndexedBucketStats {
    public final int index;
    public final BucketStats stats;

    public IndexedBucketStats(int index, @NotNull BucketStats stats) {
      this.index = index;
      this.stats = stats;
    }
  }
}
