/*
 * Inspection that ranks hash maps by how unevenly their entries spread across chunks, grouped by
 * class in a tree with max chunk size, average chunk size and map count columns. createOptions
 * builds three numeric options, and createScanner passes their values to a ReferencedArrayScanner
 * and keeps that scanner's statsById map in chunkStats. Every chunk-size column then reads
 * chunkStats, per map id for edge rows and aggregated over a group's ids for group rows. So
 * createOptions must run before createScanner, and createScanner before any cell is formatted or
 * sorted.
 */
package com.alvero.ak.httpsession;

import app.hash.IntMap;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.RefEdge;
import com.alvero.alloc.Reference;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.reference.ClassRef;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.IconSet;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ui.dominators.columns.ClassNameRenderer;
import com.alvero.ak.dominators.NodeComparator;
import com.alvero.export.ExportSection;
import com.alvero.ak.inspections.InspectionPanel;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.table.Column;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public final class HashMapDistributionInspection extends BaseInspection {
    private static final String NAME = "Hash map hash code distribution";
    private static final String INSPECTION_NAME = NAME + " inspection";

    /**
     * Cap on how many maps are reported; default 100, validated to be at least 1.
     */
    private InspectionPanel.NumberOption maxMapsOption;
    /**
     * Minimum element count for a map to be considered; default 15, validated to be at least 5.
     */
    private InspectionPanel.NumberOption minSizeOption;
    /**
     * Minimum size of a map's largest chunk for it to be kept; default 2, validated to be at least
     * 1.
     */
    private InspectionPanel.NumberOption minChunkOption;

    /**
     * Per-map chunk statistics keyed by object id: the same map object the scanner exposes as
     * statsById. Null until createScanner runs.
     */
    private IntMap<ReferencedArrayScanner.GroupStats> chunkStats;

    public HashMapDistributionInspection(@NotNull AppComponent2 mm,
                                         @NotNull Database db,
                                         @NotNull HeapMarker m,
                                         @NotNull InspectionPanel2 csp) {
        super(mm, NAME, db, m, "hash-map", csp);
    }

    protected BaseInspection.ResultTreeModel newRun() {
        return new HashMapRun(getSnapshot());
    }

    /**
     * For a Portable Heap Dump, the inspection is shown as unavailable with its own
     * message. Otherwise the base class decides.
     */
    @Override
    @NotNull
    protected String getUnavailableReason() {
        if (context.isPhd()) {
            return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
        }
        return super.getUnavailableReason();
    }

    private final class HashMapRun extends BaseInspection.ResultTreeModel {
        public HashMapRun(HeapSnapshot heapSnapshot) {
            super(project, heapSnapshot, new ExportSection(INSPECTION_NAME), "Run inspection to see the results");
        }

        /**
         * Compares two groups by the mean of their maps' average chunk sizes, as doubles.
         */
        private int compareAverage(HashMapGroup g1, HashMapGroup g2) {
            return MathUtils.compareDoubles(averageChunkSize(g1),
                    averageChunkSize(g2));
        }

        /**
         * Compares two groups by the largest chunk found in any of their maps.
         */
        private int compareMaxChunk(HashMapGroup g1, HashMapGroup g2) {
            return MathUtils.compare(maxChunkSize(g1), maxChunkSize(g2));
        }

        @Override
        protected void addColumns(@NotNull ColumnSet<Reference> model) {
            model.addColumn(new Column<Reference>("Class Name",
                    new NodeComparator(snapshot), new ClassNameRenderer(project.getThreadPool(), snapshot)));

            // Default sort column. Groups compare by max chunk and fall back to the average on a
            // tie, so two groups that both have max 7 are ordered by their averages. Edges compare
            // by their referrer's stored max, where a map without stats counts as -1 and sorts
            // lowest.
            model.addDefaultSortColumn(new Column<Reference>("Max. Chunk Size",
                    new Comparator<Reference>() {
                        public int compare(Reference o1, Reference o2) {
                            if (o1 instanceof HashMapGroup && o2 instanceof HashMapGroup) {
                                int r1 = compareMaxChunk((HashMapGroup) o1, (HashMapGroup) o2);
                                if (r1 == 0) {
                                    return compareAverage((HashMapGroup) o1, (HashMapGroup) o2);
                                }
                                return r1;
                            }
                            if (o1 instanceof RefEdge && o2 instanceof RefEdge) {
                                int id1 = ((RefEdge) o1).getReferrerId();
                                int id2 = ((RefEdge) o2).getReferrerId();

                                return MathUtils.compare(maxChunkSizeAt(id1), maxChunkSizeAt(id2));
                            }

                            return 0;
                        }
                    }, new FormattedValue<Reference>() {
                @Override
                protected void format(@NotNull Reference node) {
                    if (node instanceof HashMapGroup) {
                        setValue(maxChunkSize((HashMapGroup) node));
                    } else if (node instanceof RefEdge) {
                        // Only an edge with field index -1 stands for the map itself, so only it
                        // gets a value; field edges stay blank.
                        if (((RefEdge) node).getFieldIndex() == -1) {
                            setValue(maxChunkSizeAt(((RefEdge) node).getReferrerId()));
                        }
                    }
                }
            }, "Maximum number of map elements in a single chunk"));

            // Mirror of the max column with the keys swapped: the average decides first and the
            // max breaks ties.
            model.addColumn(new Column<Reference>("Avg. Chunk Size",
                    new Comparator<Reference>() {
                        public int compare(Reference o1, Reference o2) {
                            if (o1 instanceof HashMapGroup && o2 instanceof HashMapGroup) {
                                int r1 = compareAverage((HashMapGroup) o1, (HashMapGroup) o2);
                                if (r1 == 0) {
                                    return compareMaxChunk((HashMapGroup) o1, (HashMapGroup) o2);
                                }
                                return r1;
                            }
                            if (o1 instanceof RefEdge && o2 instanceof RefEdge) {
                                int id1 = ((RefEdge) o1).getReferrerId();
                                int id2 = ((RefEdge) o2).getReferrerId();

                                return MathUtils.compareDoubles(averageChunkSizeAt(id1),
                                        averageChunkSizeAt(id2));
                            }
                            return 0;
                        }
                    }, new HashMapChunkColumn(), "Average number of map elements per chunk"));
            // Map count column; only pairs of groups are ordered, and every other pair compares
            // equal.
            model.addColumn(new Column<Reference>("Maps", new Comparator<Reference>() {
                public int compare(Reference o1, Reference o2) {
                    if (o1 instanceof HashMapGroup && o2 instanceof HashMapGroup) {
                        return MathUtils.compare(((HashMapGroup) o1).getCount(),
                                ((HashMapGroup) o2).getCount());
                    }
                    return 0;
                }
            }, new FormattedValue<Reference>() {
                @Override
                protected void format(@NotNull Reference node) {
                    if (node instanceof HashMapGroup) {
                        setValue(((HashMapGroup) node).getCount());
                    }
                }
            }, "Map count"));
        }

        /**
         * Splits the average into an integer value and a suffix. The cast truncates toward zero,
         * so 2.75 gives value 2, and the fraction is appended after a dot via
         * MathUtils.formatFraction. Nodes that are neither groups nor map edges return before any
         * value is set.
         */
        private final class HashMapChunkColumn extends FormattedValue<Reference> {
            @Override
            protected void format(@NotNull Reference node) {
                double chunkSize;
                if (node instanceof HashMapGroup) {
                    chunkSize = averageChunkSize((HashMapGroup) node);
                } else if (node instanceof RefEdge) {
                    if (((RefEdge) node).getFieldIndex() == -1) {
                        chunkSize = averageChunkSizeAt(((RefEdge) node).getReferrerId());
                    } else {
                        return;
                    }
                } else {
                    return;
                }
                setValue((long) chunkSize);
                setSuffix("." + MathUtils.formatFraction(chunkSize));
            }

        }
    }

    /**
     * Result group for one class of maps; its base size is 0, and the chunk columns compute their
     * figures from chunkStats instead.
     */
    static final class HashMapGroup extends BaseInspection.ResultGroup {
        final int[] chunkIndices;

        public HashMapGroup(@NotNull ClassRef cls, int[] refs, @NotNull IconSet profile) {
            super(createTitle(cls, profile), refs, 0, cls);
            // Same array as the group's refs, so the stats lookups use exactly the ids the group
            // lists.
            this.chunkIndices = refs;
        }

        @Override
        protected String formatCount(int group, int size) {
            return ValueFormatter2.formatCountWithUnit(size, "map");
        }
    }

    @Override
    protected ResultProvider createScanner(@NotNull HeapMarker m) {
        ReferencedArrayScanner scanner = new ReferencedArrayScanner(m, maxMapsOption.getValue(),
                minSizeOption.getValue(), minChunkOption.getValue(), profile);

        // Keep the scanner's stats map so the columns can look up each map's chunk figures later.
        this.chunkStats = scanner.statsById;

        return scanner;
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find hash maps with non-uniformly distributed hash codes." +
                "\n\n" +
                "To achieve good hash map performance, hash codes of objects used as keys should be uniformly " +
                "distributed. Otherwise, map access performance degrades due to hash collisions. The inspection " +
                "finds maps with entries most unevenly distributed among chunks." +
                "\n\n" +
                "Possible solution: consider better hashCode() implementation for objects used as keys, " +
                "or use wrappers with properly implemented hashCode().";
    }

    @Override
    protected InspectionPanel.Option[] createOptions() {
        maxMapsOption = new MaxObjectCountOption(this, "Show up to ", 100, " maps with biggest number of elements in one chunk", "max-object-count");
        minSizeOption = new MinMapSizeOption(this, "Skip maps with less than ", 15, " elements", "min-size");
        minChunkOption = new MinMaxChunkSizeOption(this, "Skip maps with less than ", 2, " elements in any chunk", "min-max-chunk-size");

        return new InspectionPanel.Option[]{maxMapsOption, minSizeOption, minChunkOption};
    }

    /**
     * Returns -1 when the id has no stats entry, which puts such rows below every real average in
     * an ascending sort.
     */
    private double averageChunkSizeAt(int index) {
        ReferencedArrayScanner.GroupStats groupStats = chunkStats.get(index);
        return groupStats != null ? groupStats.averageSize : -1;
    }

    /**
     * Same lookup for the largest chunk, again -1 when the id has no entry.
     */
    private int maxChunkSizeAt(int index) {
        ReferencedArrayScanner.GroupStats groupStats = chunkStats.get(index);
        return groupStats != null ? groupStats.maxSize : -1;
    }

    /**
     * Unweighted mean of the per-map averages: maps with averages 1.5 and 2.5 give 2.0 regardless
     * of their element counts. Unlike averageChunkSizeAt, this expects each id to have a stats
     * entry, and an empty group fails the check first.
     */
    private double averageChunkSize(HashMapGroup group) {
        int[] refs = group.chunkIndices;
        if (refs.length == 0) {
            Checks.fail();
        }
        double result = 0;
        for (int ref : refs) {
            result += chunkStats.get(ref).averageSize;
        }
        return result / refs.length;
    }

    /**
     * Largest maxSize over the group's maps, starting from 0; maps with 3 and 7 give 7. Each id
     * must have a stats entry.
     */
    private int maxChunkSize(HashMapGroup group) {
        int[] refs = group.chunkIndices;
        if (refs.length == 0) {
            Checks.fail();
        }
        int result = 0;
        for (int ref : refs) {
            int size = chunkStats.get(ref).maxSize;
            result = Math.max(result, size);
        }
        return result;
    }

    @Override
    protected BaseInspection.ResultListener createResultModel() {
        // A fresh run model is built on each call.
        return newRun();
    }
}
