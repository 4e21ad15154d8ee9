/*
 * Connects the bucket distribution analysis to the inspection panel and shows its findings in a
 * table. createOptions must run before createAnalyzer, because the analyzer reads the three option
 * values. createAnalyzer builds a BucketDistribution and keeps its bucketStats map, which every
 * column later reads. Group rows combine the stats of all their dictionaries, and FieldRef rows
 * look up the stats of their referrer. The Max and Average columns sort on one figure and break
 * ties on the other.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntObjectMap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.allocation.FieldRef;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.Utils;
import com.alvero.ui.IconSet;
import com.alvero.ui.ValueBar;
import com.alvero.inspection.InspectionPanel.NumericOption;
import com.alvero.inspection.InspectionPanel.Option;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.ae.inspection.heap.BucketDistribution.BucketStats;
import com.alvero.roots.view.NodeComparator;
import com.alvero.roots.view.ValueTextRenderer;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;

public final class DictionaryHashCodeInspection extends Inspection {
    private static final String NAME = "Dictionary hash code distribution";
    private static final String INSPECTION_NAME = "Dictionary hash code distribution inspection";
    /**
     * The three options are null until createOptions has run.
     */
    private NumericOption maxObjectCountOption;
    private NumericOption minSizeOption;
    private NumericOption bucketSizeThresholdOption;

    /**
     * Replaced on every analyzer run; keyed by dictionary object id and holding only the
     * dictionaries that were selected.
     */
    private IntObjectMap<BucketStats> bucketStats;

    public DictionaryHashCodeInspection(@NotNull ServiceComponent project, @NotNull Database database, @NotNull MemPartMarker markerTree, @NotNull InspectionPanel2 settingsService) {
        super(project, "Dictionary hash code distribution", database, markerTree, "dictionary_hashcode", settingsService);
    }

    protected InspectionResultView createInspectionRun() {
        return new DictionaryHashCodeRun(this.project, this.getHeap());
    }

    @Override
    protected FindingsProvider createAnalyzer(@NotNull MemPartMarker marker) {
        // The option values map in order to maxCount, minSize and bucketSizeThreshold;
        // BucketDistribution checks that the first two are positive.
        BucketDistribution distribution = new BucketDistribution(marker, this.maxObjectCountOption.getIntValue(), this.minSizeOption.getIntValue(), this.bucketSizeThresholdOption.getIntValue(), settings);
        // Kept so the view's columns can read the stats after the run.
        this.bucketStats = distribution.bucketStats;
        return distribution;
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find Dictionaries with non-uniformly distributed hash codes.\n\nTo achieve good Dictionary performance, hash codes of objects used as keys should be uniformly distributed. Otherwise, collection access performance degrades due to hash collisions. The inspection finds Dictionaries with entries most unevenly distributed among buckets.\n\nPossible solution: consider better GetHashCode() implementation for objects used as keys, or use wrappers with properly implemented GetHashCode().";
    }

    @Override
    protected Option[] createOptions() {
        // validateValue returns an error text for a rejected value and null for an accepted one;
        // here the default is 100 and the minimum is 1.
        maxObjectCountOption = new NumericOption("Show up to ", 100, " dictionaries with biggest buckets", "max-object-count") {
            @Override
            protected String validateValue(int value) {
                return value < 1 ? "The value must be 1 or bigger" : null;
            }
        };
        // Dictionaries below this element count are never examined; the default is 15 and the
        // minimum is 5.
        minSizeOption = new NumericOption("Skip dictionaries with less than ", 15, " elements", "min-size") {
            @Override
            protected String validateValue(int value) {
                return value < 5 ? "The value must be 5 or bigger" : null;
            }
        };

        // Compared with >= against the largest bucket, so the default of 2 keeps only dictionaries
        // with at least one bucket holding two or more elements.
        bucketSizeThresholdOption = new NumericOption("Skip dictionaries with less than ", 2, " elements in any bucket", "bucket-size-threshold") {
            @Override
            protected String validateValue(int value) {
                return value < 1 ? "The value must be 1 or bigger" : null;
            }
        };

        return new Option[]{
                maxObjectCountOption,
                minSizeOption,
                bucketSizeThresholdOption
        };
    }

    @Override
    protected ResultConsumer createRunner() {
        return this.createInspectionRun();
    }

    /**
     * Returns -1.0 for an id without stats; real averages are always positive, so such rows sort
     * below every real value.
     */
    private double getAverageBucketSize(int bucketObjectId) {
        BucketStats stats = bucketStats.get(bucketObjectId);
        return stats != null ? stats.average : -1.0D;
    }

    /**
     * Returns -1 for an id without stats, below any real maximum.
     */
    private int getMaxBucketSize(int bucketObjectId) {
        BucketStats stats = bucketStats.get(bucketObjectId);
        return stats != null ? stats.max : -1;
    }

    /**
     * Unweighted mean of each dictionary's own average. Example: averages 1.5 and 3.0 give 2.25.
     * requireNonEmpty keeps the division away from zero, and the stats lookup relies on every id
     * in the group being stored in bucketStats during the same run.
     */
    private double computeAverage(DictionaryBuckets result) {
        int[] bucketIds = Preconditions2.requireNonEmpty(result.bucketIndices);
        double sum = 0.0D;
        int[] ids = bucketIds;
        int count = bucketIds.length;
        for (int i = 0; i < count; ++i) {
            int bucketIndex = ids[i];
            BucketStats stats = bucketStats.get(bucketIndex);
            sum += stats.average;
        }
        return sum / bucketIds.length;
    }

    /**
     * Largest maximum among the group's dictionaries; for maxima 4 and 7 the result is 7. It
     * starts at 0, which is below any stored max.
     */
    private int computeMax(DictionaryBuckets result) {
        int[] bucketIds = Preconditions2.requireNonEmpty(result.bucketIndices);
        int maxElements = 0;
        int[] ids = bucketIds;
        int count = bucketIds.length;
        for (int i = 0; i < count; ++i) {
            int bucketIndex = ids[i];
            BucketStats stats = bucketStats.get(bucketIndex);
            maxElements = Math.max(maxElements, stats.max);
        }
        return maxElements;
    }

    private final class DictionaryHashCodeRun extends InspectionResultView {
        public DictionaryHashCodeRun(@NotNull ServiceComponent project, @NotNull Heap heap) {
            super(project, heap, new Palette("Dictionary hash code distribution inspection"), "Run inspection to see the results");
        }

        /**
         * Both groups are recomputed on every comparison, so each comparison costs time in
         * proportion to the groups' sizes.
         */
        private int compareAverage(DictionaryBuckets group1, DictionaryBuckets group2) {
            double average1 = DictionaryHashCodeInspection.this.computeAverage(group1);
            double average2 = DictionaryHashCodeInspection.this.computeAverage(group2);
            return Utils.compareDouble(average1, average2);
        }

        private int compareMax(DictionaryBuckets group1, DictionaryBuckets group2) {
            int data1 = DictionaryHashCodeInspection.this.computeMax(group1);
            int data2 = DictionaryHashCodeInspection.this.computeMax(group2);
            return Utils.compare(data1, data2);
        }


        @Override
        protected void populateColumns(@NotNull ColumnSet<HeapItem> set) {
            set.add(new TreeColumn<>("Class Name", new NodeComparator(this.heap), new ValueTextRenderer(DictionaryHashCodeInspection.this.project.getDisplayOptions(), this.heap)));
            // Groups sort by max bucket size, with average as the tie-breaker. For example, two
            // groups with max 5 and averages 1.2 and 2.0 are ordered by average. FieldRef rows
            // sort by their referrer's max, and mixed pairs compare as equal.
            set.addAndSelect(new TreeColumn<>("Max. Bucket Size", (node0, node1) -> {
                if (node0 instanceof DictionaryBuckets && node1 instanceof DictionaryBuckets) {
                    int result = this.compareMax((DictionaryBuckets)node0, (DictionaryBuckets)node1);
                    return result == 0 ? this.compareAverage((DictionaryBuckets)node0, (DictionaryBuckets)node1) : result;
                } else if (node0 instanceof FieldRef && node1 instanceof FieldRef) {
                    FieldRef ref0 = (FieldRef) node0;
                    FieldRef ref1 = (FieldRef) node1;
                    int referrer0 = ref0.getReferrerIndex();
                    int referrer1 = ref1.getReferrerIndex();
                    return Utils.compare(getMaxBucketSize(referrer0), getMaxBucketSize(referrer1));
                } else {
                    return 0;
                }
            }, new ValueBar() {
                protected void showItem(@NotNull HeapItem item) {
                   if (item instanceof DictionaryBuckets) {
                      DictionaryBuckets group = (DictionaryBuckets)item;
                      this.setValue(DictionaryHashCodeInspection.this.computeMax(group));
                   } else if (item instanceof FieldRef && ((FieldRef) item).getFieldIndex() == -1) {
                      int referrer = ((FieldRef) item).getReferrerIndex();
                      this.setValue(DictionaryHashCodeInspection.this.getMaxBucketSize(referrer));
                   }

                }

                @Override
                protected void update(@NotNull Object item) {
                    this.showItem((HeapItem) item);
                }
            }, "Maximum number of dictionary elements in a single bucket"));
            // The mirror of the max column: average first, then max to break ties.
            set.add(new TreeColumn<>("Avg. Bucket Size", (node0, node1) -> {
                if (node0 instanceof DictionaryBuckets && node1 instanceof DictionaryBuckets) {
                   int result = this.compareAverage((DictionaryBuckets)node0, (DictionaryBuckets)node1);
                   return result == 0 ? this.compareMax((DictionaryBuckets)node0, (DictionaryBuckets)node1) : result;
                } else if (node0 instanceof FieldRef && node1 instanceof FieldRef) {
                   FieldRef ref0 = (FieldRef) node0;
                   FieldRef ref1 = (FieldRef) node1;
                   int referrer0 = ref0.getReferrerIndex();
                   int referrer1 = ref1.getReferrerIndex();
                   return Utils.compareDouble(getAverageBucketSize(referrer0), getAverageBucketSize(referrer1));
                } else {
                   return 0;
                }
             }, new AverageBucketSizeColumn(), "Average number of dictionary elements per bucket"));
            // Only group rows are ordered, by the number of dictionaries they hold; all other
            // pairs compare as equal.
            set.add(new TreeColumn<>("Dictionaries", (node0, node1) -> {
                if (node0 instanceof DictionaryBuckets && node1 instanceof DictionaryBuckets) {
                   DictionaryBuckets group0 = (DictionaryBuckets)node0;
                   DictionaryBuckets group1 = (DictionaryBuckets)node1;
                   return Utils.compare(group0.getCount(), group1.getCount());
                } else {
                   return 0;
                 }
            }, new ValueBar() {
                protected void showItem(@NotNull HeapItem item) {
                   if (item instanceof DictionaryBuckets) {
                      DictionaryBuckets group = (DictionaryBuckets)item;
                      this.setValue(group.getCount());
                   }

                }

                @Override
                protected void update(@NotNull Object item) {
                    this.showItem((HeapItem) item);
                }
            }, "Dictionary count"));
        }

        /**
         * Shows a fractional average as a whole number plus a one-digit suffix built by
         * Utils.tenthsDigit.
         */
        private final class AverageBucketSizeColumn extends ValueBar {
            private AverageBucketSizeColumn() {

            }

            protected void showItem(@NotNull HeapItem item) {
                double value;
                if (item instanceof DictionaryBuckets) {
                    DictionaryBuckets group = (DictionaryBuckets) item;
                    value = DictionaryHashCodeInspection.this.computeAverage(group);
                } else {
                    // Returns early, without touching the bar, for rows other than a group or a
                    // FieldRef with field index -1.
                    if (!(item instanceof FieldRef) || ((FieldRef)item).getFieldIndex() != -1) {
                        return;
                    }

                    int referrer = ((FieldRef)item).getReferrerIndex();
                    value = DictionaryHashCodeInspection.this.getAverageBucketSize(referrer);
                }

                // The cast truncates toward zero, so 2.37 shows 2 before the suffix, and a missing
                // stat (-1.0) shows -1.
                this.setValue((long)value);
                this.setSuffix("." + Utils.tenthsDigit(value));
            }

            @Override
            protected void update(@NotNull Object item) {
                this.showItem((HeapItem) item);
            }
        }
    }

    /**
     * One result per dictionary class. bucketIndices holds the dictionary object ids that
     * BucketDistribution grouped under that class.
     */
    static final class DictionaryBuckets extends InspectionResult {
        final int[] bucketIndices;

        public DictionaryBuckets(ClassName itemClassName, int[] indices, @NotNull IconSet icons) {
            super(createClassLabel(itemClassName, icons), indices, 0L, itemClassName);
            // The same array is given to the base and kept here, and computeAverage and computeMax
            // iterate over it.
            this.bucketIndices = indices;
        }

        @Override
        protected String describe(int i, int total) {
            // The singular or plural word is chosen from total.
            return TimeLabels.formatChoice(total, "dictionary", "dictionaries");
        }
    }
}
