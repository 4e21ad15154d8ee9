/*
 * Finds dictionaries whose entries are unevenly spread over their hash buckets, keeps the worst
 * ones and groups them by class into results. The constructor does all of the work in one pass
 * over the marked objects. An object qualifies when its class's collection handler is a
 * ReferrerLookup, it holds at least minSize elements, and its largest bucket holds at least
 * bucketSizeThreshold elements. Qualifying objects go into a TopValues of capacity maxCount,
 * ranked by largest bucket size. The objects that remain are grouped per class into
 * DictionaryBuckets, and their stats are kept in bucketStats for display.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntObjectMap;
import app.hash.IntObjectProcedure;
import app.hash.IntList;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.allocation.Heap;
import com.alvero.g.d.collections.ReferrerLookup;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.CollectionUtils;
import com.alvero.support.TopValues;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.AnalysisProgress.SetBitIterator;
import com.alvero.ui.IconSet;
import com.alvero.ae.inspection.heap.DictionaryHashCodeInspection.DictionaryBuckets;
import com.alvero.ae.inspection.heap.Inspection.InspectionResult;

import java.util.Iterator;

final class BucketDistribution implements FindingsProvider {
    /**
     * Maps a dictionary object id to its stats. Only objects that survive the TopValues selection
     * get an entry, so every id inside a result has stats here.
     */
    final IntObjectMap<BucketStats> bucketStats;
    private final InspectionResult[] results;

    public BucketDistribution(@NotNull MemPartMarker marker, int maxCount, int minSize, final int bucketSizeThreshold, @NotNull final IconSet icons) {
        Preconditions2.requirePositive(maxCount);
        Preconditions2.requirePositive(minSize);
        this.bucketStats = new IntObjectMap<>();
        TopValues topEntries = new TopValues(maxCount);
        final Heap heap = marker.getMemPart();
        // Visits the marked objects; getTotal() on the iterator is used as the current object id.
        SetBitIterator objects = AnalysisProgress.current().track(marker);

        while(objects.tryAdvance()) {
            int objectId = objects.getTotal();
            // The handler belongs to the object's class, so all instances of one class are either
            // candidates or not.
            Object collection = heap.getObjectClassInfo(objectId).getCollectionHandler();
            if (collection instanceof ReferrerLookup) {
                ReferrerLookup lookup = (ReferrerLookup)collection;
                // The cheap size check runs first, so the bucket list of a small dictionary is
                // never walked.
                if (lookup.elementCount(heap, objectId) >= minSize) {
                    BucketStats stats = computeStats(heap, lookup, objectId);
                    // A null result means the dictionary has no non-empty bucket. The threshold is
                    // tested against the biggest bucket: with threshold 2, bucket sizes [1,1,1]
                    // give max 1 and the dictionary is skipped.
                    if (stats != null && stats.max >= bucketSizeThreshold) {
                        BucketEntry entry = new BucketEntry(objectId, stats);
                        topEntries.add(entry, entry.stats.max);
                    }
                }
            }
        }

        // If nothing qualified, results is EMPTY and bucketStats stays empty.
        if (topEntries.size() == 0) {
            this.results = InspectionResult.EMPTY;
        } else {
            // the selected dictionaries, grouped by their class
            IntObjectMap groups = new IntObjectMap<>(1000, 1.0F);
            Iterator entries = topEntries.iterator();

            while(entries.hasNext()) {
                BucketEntry entry = (BucketEntry)entries.next();
                // bucketIndex holds the dictionary's object id, not a bucket position.
                int objectId = entry.bucketIndex;
                int classId = heap.getClassId(objectId);
                IntList dictionaries = CollectionUtils.getOrCreateList(groups, classId, 2);
                dictionaries.add(objectId);
                // Stats are stored only for entries kept by TopValues, not for every dictionary
                // that was scanned.
                this.bucketStats.put(objectId, entry.stats);
            }

            // One slot per class; the anonymous procedure fills the slots in the order
            // forEachEntry visits the classes, using its own running index.
            this.results = new InspectionResult[groups.size()];
            groups.forEachEntry(new IntObjectProcedure() {
                int index;

                public boolean collect(int classId, IntList dictionaryIds) {
                    int[] ids = dictionaryIds.toArray();
                    // Each result is labelled with the class's type name and holds all selected
                    // object ids of that class.
                    BucketDistribution.this.results[this.index++] = new DictionaryBuckets(heap.getClassRecord(classId).getType().getName(), ids, icons);
                    return true;
                }

                @Override
                public boolean execute(int key, Object list) {
                    return this.collect(key, (IntList) list);
                }
            });
        }

    }

    /**
     * Reads a list of per-bucket element counts from the lookup and reduces it to an average and a
     * maximum. Example: counts [0,3,1,0,2] give 3 non-empty buckets, 6 elements and a max of 3, so
     * the average is 2.0. A null or empty list gives null.
     */
    private static BucketStats computeStats(@NotNull Heap heap, @NotNull ReferrerLookup lookup, int objectId) {
        app.hash.IntList bucketSizes = lookup.referrers(heap, objectId);
        if (bucketSizes != null && !bucketSizes.isEmpty()) {
            // [0] non-empty buckets, [1] elements in them, [2] size of the biggest bucket
            final int[] sums = new int[3];
            bucketSizes.forEach(bucketObjectCount -> {
                if (bucketObjectCount > 0) {
                    ++sums[0];
                    sums[1] += bucketObjectCount;
                    sums[2] = Math.max(sums[2], bucketObjectCount);
                }

                return true;
            });
            int nonEmptyBuckets = sums[0];
            int elementCount = sums[1];
            int maxBucketSize = sums[2];
            // All counts were zero; returning null here also avoids dividing by zero.
            if (nonEmptyBuckets == 0) {
                return null;
            } else {
                double average = (double)elementCount / (double)nonEmptyBuckets;
                return new BucketStats(average, maxBucketSize);
            }
        } else {
            return null;
        }
    }

    @Override
    public InspectionResult[] getResults() {
        return this.results;
    }

    /**
     * Empty buckets are excluded from the average, so it is the mean size of non-empty buckets
     * only and is always above zero.
     */
    static final class BucketStats {
        public final double average;
        public final int max;

        BucketStats(double average, int max) {
            this.average = average;
            this.max = max;
        }
    }

    /**
     * Pairs an object id with its stats so TopValues can rank it and the grouping step can read
     * both back.
     */
    static final class BucketEntry {
        public final int bucketIndex;
        public final BucketStats stats;

        public BucketEntry(int bucketIndex, @NotNull BucketStats stats) {
            this.bucketIndex = bucketIndex;
            this.stats = stats;
        }
    }
}
