/*
 * Aggregates per-class heap statistics for a Heap snapshot and answers size and count queries. The
 * constructor counts each object and sums its shallow size under its class id, separately for each
 * reachability level. It then merges the collected ClassStats into direct totals, and into
 * inclusive totals that also credit superclasses and the classes reached through constant indices.
 * Next it walks the collections whose layout provides reference entries and records their element
 * counts. Retained sizes and collection counts are computed lazily and cached, with 0 reserved for
 * not computed by the encode and decode helpers.
 */
package com.alvero.allocation;

import app.hash.ByteMap;
import app.hash.IntCollection;
import app.hash.IntLongMap;
import collections.primitive.AbstractTranslatableIdMap;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.snapshot.ChunkedCollector;
import com.alvero.g.d.collections.ReferenceEntryProvider;
import com.alvero.g.d.collections.CollectionAdapter;
import com.alvero.g.d.collections.IntCursor;
import com.alvero.marker.BitIterator;
import com.alvero.ui.AnalysisProgress;

import java.util.ArrayList;

public final class RetainedSizeCalculator {
  @NotNull
  private final Heap snapshot;
  
  /**
   * Indexed by ReachabilityLevel ordinal: instance count per class id, counting only objects whose
   * class is exactly that id.
   */
  private final AbstractTranslatableIdMap[] countsNonWeak;
  
  /**
   * Same layout, but each class also receives the counts of its subclasses and of every class
   * whose constant indices lead to it, directly or through other classes, as built by
   * accumulateCounts.
   */
  private final AbstractTranslatableIdMap[] countsWeak;
  
  /**
   * Shallow size sums, laid out like countsNonWeak.
   */
  private final IntLongMap[] sizesNonWeak;
  
  /**
   * Inclusive size sums, laid out like countsWeak.
   */
  private final IntLongMap[] sizesWeak;
  /**
   * Encoded retained sizes per object: 0 means not computed, and -1 means computed as 0.
   */
  @NotNull
  private final IntLongMap retainedCache;
  /**
   * For each element object, the number of entries its own layout cursor yields, as set by
   * computeRefCounts.
   */
  @NotNull
  private final SmallCountStore directRefs;
  /**
   * Encoded element counts per collection object, filled by computeRefCounts and countRefs.
   */
  @NotNull
  private final AbstractTranslatableIdMap countCache;

  public RetainedSizeCalculator(@NotNull Heap snapshot) {
    this.retainedCache = new IntLongMap();
    this.directRefs = new SmallCountStore();
    this.countCache = new AbstractTranslatableIdMap();
    this.snapshot = snapshot;
    
    AnalysisProgress progress = AnalysisProgress.current();
    int[] allIds = snapshot.getClassIds();
    countsNonWeak = new AbstractTranslatableIdMap[]{new AbstractTranslatableIdMap(allIds.length, 1.0F), new AbstractTranslatableIdMap(allIds.length, 1.0F), new AbstractTranslatableIdMap(allIds.length, 1.0F), new AbstractTranslatableIdMap(allIds.length, 1.0F)};
    // Each table is indexed by ordinal, so its length must equal the number of levels.
    Checks.requireEqual(countsNonWeak.length, ReachabilityLevel.values().length);
    countsWeak = new AbstractTranslatableIdMap[]{new AbstractTranslatableIdMap(allIds.length, 1.0F), new AbstractTranslatableIdMap(allIds.length, 1.0F), new AbstractTranslatableIdMap(allIds.length, 1.0F), new AbstractTranslatableIdMap(allIds.length, 1.0F)};
    Checks.requireEqual(countsWeak.length, ReachabilityLevel.values().length);
    sizesNonWeak = new IntLongMap[]{new IntLongMap(allIds.length, 1.0F), new IntLongMap(allIds.length, 1.0F), new IntLongMap(allIds.length, 1.0F), new IntLongMap(allIds.length, 1.0F)};
    Checks.requireEqual(sizesNonWeak.length, ReachabilityLevel.values().length);
    sizesWeak = new IntLongMap[]{new IntLongMap(allIds.length, 1.0F), new IntLongMap(allIds.length, 1.0F), new IntLongMap(allIds.length, 1.0F), new IntLongMap(allIds.length, 1.0F)};
    Checks.requireEqual(sizesWeak.length, ReachabilityLevel.values().length);
    // The collection pass reports within 0 to 90 percent; endRange in the finally block closes the
    // range even if the pass throws.
    progress.beginRange(0, 90);
    try {
      ArrayList<ClassStats> perClassData = new ChunkedCollector<ClassStats>() {
        @Override
        protected boolean processRange(int objectId, @NotNull ClassStats stats) {
          // Adds 1 and the object's shallow size to its class, under its reachability ordinal, in
          // the accumulator given.
          int classId = snapshot.getClassId(objectId);
          stats.accumulate(snapshot.getReachability(objectId).ordinal(), classId, snapshot.getObjectSize(objectId));
          return true;
        }

        @NotNull
        @Override
        protected ClassStats createAccumulator() {
          return new ClassStats(snapshot);
        }
      }.collect(snapshot.getObjectIds());
      IntCollection seenObj = new IntCollection();
      for (int i = 0; i < ReachabilityLevel.values().length; i++) {
        for (ClassStats classStats : perClassData) {
          AbstractTranslatableIdMap targetCounts = countsNonWeak[i];
          AbstractTranslatableIdMap weakCounts = countsWeak[i];
          
          classStats.counts[i].forEachEntry((objectId, count) -> {
            // seen is cleared for each class entry, so a class reached through several paths is
            // credited once for that entry.
            seenObj.clear();
            // The direct total gets the count once, and accumulateCounts adds it to the inclusive
            // totals, starting with the class itself. Example: 3 instances of B, where B extends
            // A, give countsNonWeak[B] = 3, countsWeak[B] = 3 and 3 more on countsWeak[A].
            targetCounts.add(objectId, count);
            accumulateCounts(objectId, count, weakCounts, seenObj, snapshot);
            return true;
          });

          
          IntLongMap targetSizes = sizesNonWeak[i];
          IntLongMap weakSizes = sizesWeak[i];
          
          classStats.sizes[i].forEachEntry((objectId, size) -> {
            seenObj.clear();
            targetSizes.add(objectId, size);
            accumulateSizes(objectId, size, weakSizes, seenObj, snapshot);
            return true;
          });
        }
      }
    } finally {
      progress.endRange();
    }

    computeRefCounts();
    progress.setProgress(95);
  }

  /**
   * Depth-first walk over superclass and constant-index links. The seen set stops cycles and
   * repeats, a superclass id of 0 ends the climb, and the recursion depth grows with the length of
   * the chain.
   */
  private void accumulateCounts(int objectId, int weight, @NotNull AbstractTranslatableIdMap baseCounts, @NotNull IntCollection seen, @NotNull Heap snapshot) {
    if (seen.contains(objectId)) {
      return;
    }
    seen.add(objectId);
    baseCounts.add(objectId, weight);
    
    ClassMetadata objectBytes = snapshot.classOf(objectId);
    int parentId = objectBytes.getSuperId();
    if (parentId != 0) {
      accumulateCounts(parentId, weight, baseCounts, seen, snapshot);
    }
    
    int constantCount = objectBytes.getConstantCount();
    for (int i = 0; i < constantCount; i++) {
      int refId = objectBytes.getConstantIndex(i);
      accumulateCounts(refId, weight, baseCounts, seen, snapshot);
    }
  }

  /**
   * Same walk as accumulateCounts, but with long sizes.
   */
  private void accumulateSizes(int objectId, long weight, IntLongMap baseSizes, IntCollection seen, Heap snapshot) {
    if (seen.contains(objectId)) {
      return;
    }
    seen.add(objectId);
    baseSizes.add(objectId, weight);
    
    ClassMetadata objectBytes = snapshot.classOf(objectId);
    int parentId = objectBytes.getSuperId();
    if (parentId != 0) {
      accumulateSizes(parentId, weight, baseSizes, seen, snapshot);
    }
    
    int constantCount = objectBytes.getConstantCount();
    for (int i = 0; i < constantCount; i++) {
      int refId = objectBytes.getConstantIndex(i);
      accumulateSizes(refId, weight, baseSizes, seen, snapshot);
    }
  }

  public int getCount(int objectId, boolean build, ReachabilityLevel reachabilityLevel) {
    Checks.requireNonZero(objectId);
    if (build) {
      return countsWeak[reachabilityLevel.ordinal()].get(objectId);
    }
    return countsNonWeak[reachabilityLevel.ordinal()].get(objectId);
  }

  /**
   * Id 0 is rejected; the flag chooses between sizesWeak and sizesNonWeak at the level's ordinal.
   */
  public long getSize(int objectId, boolean exclusive, ReachabilityLevel filter) {
    Checks.requireNonZero(objectId);
    if (exclusive) {
      return sizesWeak[filter.ordinal()].get(objectId);
    }
    return sizesNonWeak[filter.ordinal()].get(objectId);
  }

  /**
   * Computes through the snapshot at most once per object and then caches. Example: a result of 0
   * is stored as -1, which is nonzero, so the next call decodes it to 0 instead of computing
   * again.
   */
  public long getRetainedSize(int objectId) {
    long result = retainedCache.get(objectId);
    if (result != 0) {
      return decodeSize(result);
    }
    
    result = snapshot.computeRetainedSize(objectId);
    retainedCache.put(objectId, encodeSize(result));
    return result;
  }

  /** The retained size of the objects ids[from, to) together. */
  public long compute(@NotNull int[] ids, int from, int to) { return snapshot.getSizeCalculator().sizeOfRange(ids, from, to); }

  public int getDirectRefCount(int objectId) {
    return directRefs.get(objectId);
  }

  /**
   * For each object whose layout provides reference entries, walks its elements. Each nonzero
   * element whose own class has a layout gets its entry count stored in directRefs, and the sum is
   * cached as the collection's count when the layout allows it. Example: a table whose two chains
   * yield 3 and 1 entries stores 3 and 1 in directRefs and 4 in countCache.
   */
  private void computeRefCounts() {
    Heap snapshot = this.snapshot;
    
    BitIterator iterator = snapshot.getObjectIds().iterator();
    while (iterator.advance()) {
      int objectId = iterator.current();
      if (!(snapshot.getObjectOrClass(objectId).getLayout() instanceof ReferenceEntryProvider arrayLayout)) {
        continue;
      }

      
      int totalRefs = 0;
      IntCursor newCursor = arrayLayout.elementCursor(snapshot, objectId);
      while (newCursor.advance()) {
        int refId = newCursor.index();
        // Empty slots are skipped.
        if (refId == 0) {
          continue;
        }
        
        CollectionAdapter extraLayout = snapshot.getObjectOrClass(refId).getLayout();
        // Elements without a layout of their own add nothing and get no directRefs entry.
        if (extraLayout == null) {
          continue;
        }
        int count = 0;
        IntCursor extCursor = extraLayout.cursor(snapshot, refId);
        while (extCursor.advance()) {
          count++;
        }
        directRefs.set(refId, count);
        totalRefs += count;
      }
      
      // Only layouts that opt in get the sum cached; for the others, countRefs counts by walking
      // on first request.
      if (arrayLayout.cachesCount()) {
        countCache.put(objectId, encodeCount(totalRefs));
      }

    }
  }

  /** The element count of a collection, cached per object, as the collection readers ask for it. */
  public int count(@NotNull Heap snapshot, @NotNull CollectionAdapter collection, int objectId) { return countRefs(snapshot, collection, objectId); }

  public int dispatch(@NotNull Heap snapshot, @NotNull CollectionAdapter collection, int objectId) { return countRefs(snapshot, collection, objectId); }

  /** The element count recorded for an element of a table of chains (a chunk), 0 if none. */
  public int getChunkSize(int objectId) { return getDirectRefCount(objectId); }

  /**
   * Returns a count already cached by computeRefCounts or an earlier call without walking.
   * Otherwise it walks the collection cursor once and caches the encoded result.
   */
  public int countRefs(@NotNull Heap snapshot, @NotNull CollectionAdapter collection, int objectId) {
    int cached = countCache.get(objectId);
    if (cached != 0) {
      return decodeCount(cached);
    }
    
    int count = 0;
    IntCursor cursor = collection.cursor(snapshot, objectId);
    while (cursor.advance()) {
      count++;
    }
    
    countCache.put(objectId, encodeCount(count));
    return count;
  }

  // A count of zero is stored as -1, so that 0 in the cache means "not computed yet"
  private static int encodeCount(int count) {
    // Negative counts are rejected by requirePositive.
    return count == 0 ? -1 : Checks.requirePositive(count);
  }

  private static int decodeCount(int count) {
    // Maps the -1 marker back to 0; positive counts pass through unchanged.
    return Math.max(count, 0);
  }

  // A size of zero is stored as -1, so that 0 in the cache means "not computed yet"
  private static long encodeSize(long size) {
    return size == 0L ? -1L : Checks.requirePositiveLong(size);
  }

  private static long decodeSize(long size) {
    // Maps the -1 marker back to 0.
    return size >= 0 ? size : 0;
  }

  /**
   * One accumulator filled by the collector. Its maps are keyed by class id, indexed by
   * ReachabilityLevel ordinal and sized to the number of classes.
   */
  private static class ClassStats {
    @NotNull
    private final AbstractTranslatableIdMap[] counts;
    @NotNull
    private final IntLongMap[] sizes;

    public ClassStats(@NotNull Heap snapshot) {
      int count = snapshot.getClassIds().length;
      counts = new AbstractTranslatableIdMap[]{new AbstractTranslatableIdMap(count, 1.0F), new AbstractTranslatableIdMap(count, 1.0F), new AbstractTranslatableIdMap(count, 1.0F), new AbstractTranslatableIdMap(count, 1.0F)};
      Checks.requireEqual(counts.length, ReachabilityLevel.values().length);
      sizes = new IntLongMap[]{new IntLongMap(count, 1.0F), new IntLongMap(count, 1.0F), new IntLongMap(count, 1.0F), new IntLongMap(count, 1.0F)};
      Checks.requireEqual(sizes.length, ReachabilityLevel.values().length);
    }

    /**
     * Called once per object: adds 1 to the count and the object's size to the size sum of its
     * class.
     */
    public void accumulate(int reachabilityLevel, int objectId, long size) {
      counts[reachabilityLevel].add(objectId, 1);
      sizes[reachabilityLevel].add(objectId, size);
    }
  }

  // Counts up to 127 are kept in a byte; larger ones are marked with -1 and kept in the overflow map
  private static class SmallCountStore {
    final ByteMap bytes = new ByteMap();
    final AbstractTranslatableIdMap overflow = new AbstractTranslatableIdMap();

    /**
     * A non-negative byte is the count itself, and a negative one sends the lookup to overflow.
     * Example: after set(x, 300) the byte is -1 and get returns 300 from overflow.
     */
    public int get(int objectId) {
      byte small = bytes.get(objectId);
      if (small >= 0) {
        return small;
      }
      return overflow.get(objectId);
    }

    public void set(int objectId, int count) {
      // Negative counts are rejected, since -1 in the byte map is the overflow marker.
      Checks.requireNonNegative(count);
      if (count <= 127) {
        bytes.put(objectId, (byte) count);
      } else {
        bytes.put(objectId, (byte) -1);
        overflow.put(objectId, count);
      }
    }
  }
}
