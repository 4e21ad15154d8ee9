/*
 * Finds the collections in a heap part that spend the most memory per stored element and shows
 * them grouped by class in a sortable table. createOptions builds the two numeric options;
 * createAnalyzer then reads their values into a new OverheadScanner and keeps a reference to that
 * scanner's per-collection stats map. The table view's columns read that map to size and sort
 * collection rows, and CollectionRow values to size and sort class rows. createAnalyzer
 * dereferences both option fields, so createOptions must have run first.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntObjectMap;

import com.alvero.annotations.NotNull;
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
import com.alvero.inspection.InspectionPanel2;
import com.alvero.inspection.InspectionPanel;
import com.alvero.roots.view.NodeComparator;
import com.alvero.roots.view.ValueTextRenderer;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;

public final class CollectionOverheadInspection extends Inspection {
    private static final String NAME = "Collections with biggest storage overhead";
    private static final String INSPECTION_NAME = "Collections with biggest storage overhead inspection";

    /**
     * Both options are assigned only in createOptions and read in createAnalyzer.
     */
    private InspectionPanel.NumericOption maxCollectionCount;
    private InspectionPanel.NumericOption minCollectionSize;
    /**
     * This is the same map instance as the scanner's statsByIndex, keyed by collection object
     * index, so the columns below see exactly the stats the scanner stored.
     */
    private IntObjectMap<OverheadScanner.ElementStats> elementStats; // non-null after analysis

    public CollectionOverheadInspection(
            @NotNull ServiceComponent injector,
            @NotNull Database db,
            @NotNull MemPartMarker marker, @NotNull InspectionPanel2 owner) {
        super(injector, NAME, db, marker, "collection-overhead", owner);
    }

    protected InspectionResultView createTableView() {
        return new OverheadTableView(getHeap());
    }

    @Override
    protected @NotNull String getAvailabilityMessage() {
        // The scanner also checks for a Portable Heap Dump and then produces no rows, so this
        // message explains the empty result.
        if (snapshot.isPhd()) {
            return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
        }
        else {
            return super.getAvailabilityMessage();
        }
    }

    @Override
    protected FindingsProvider createAnalyzer(@NotNull MemPartMarker marker) {
        // The option values become the per-class row limit and the minimum total storage in bytes;
        // the scanner does all heap work inside its constructor.
        OverheadScanner result = new OverheadScanner(marker, maxCollectionCount.getIntValue(), minCollectionSize.getIntValue(), settings);
        // The map is already filled by the time the constructor returns, so the view can use it as
        // soon as rows are shown.
        elementStats = result.statsByIndex;
        return result;
    }

    @Override
    protected @NotNull String getDescription() {
        return "Find collections with biggest memory usage overhead of storing their elements.\n" +
               "\n" +
               "Possible solution: change initial capacity, load factor, use different collection class or a more effective collection library.";
    }

    @Override
    protected InspectionPanel.Option[] createOptions() {
        // Default 20; validateValue returns an error text for values below 1 and null to accept
        // the value.
        maxCollectionCount = new InspectionPanel.NumericOption(
                "Show up to ", 20, " collections of each class with biggest overhead per element", "max-collection-count") {
            @Override
            protected String validateValue(int value) {
                if (value < 1) {
                    return "The value must be 1 or bigger";
                }
                return null;
            }
        };

        // Default 1024 bytes, so with defaults a collection whose own storage totals 1000 bytes is
        // left out.
        minCollectionSize = new InspectionPanel.NumericOption(
                "Ignore collections using less than ", 1024, " bytes to store their elements", "min-collection-size") {
            @Override
            protected String validateValue(int value) {
                if (value < 1) {
                    return "The value must be 1 or bigger";
                }
                return null;
            }
        };

        return new InspectionPanel.Option[]{maxCollectionCount, minCollectionSize};
    }

    @Override
    protected ResultConsumer createViewFactory() {
        return createTableView();
    }

    private final class OverheadTableView extends InspectionResultView {
        final CollectionOverheadInspection owner;

        public OverheadTableView(Heap heap) {
            // owner is assigned before the super call and is used by the column lambdas to reach
            // elementStats and project.
            owner = CollectionOverheadInspection.this;
            super(CollectionOverheadInspection.this.project, heap, new Palette(INSPECTION_NAME), "Run inspection to see the results");
        }

        @Override
        protected void addColumns(@NotNull ColumnSet<HeapItem> ts) {
            ts.add(new TreeColumn<>("Collection",
                    new NodeComparator(heap),
                    new ValueTextRenderer(owner.project.getIcons(), heap)));

            // This column is the initially selected sort column; class rows and collection rows
            // are ordered by different values.
            ts.addAndSelect(new TreeColumn<>(
                    "Bytes per Element",
                    (a, b) -> {
                        // Class rows compare the largest per-element overhead among their
                        // collections.
                        if (a instanceof CollectionRow cr1 && b instanceof CollectionRow cr2) {
                            return Utils.compareDouble(cr1.bytesPerElement, cr2.bytesPerElement);
                        }
                        // Collection objects appear as FieldRef rows, and their stats are found
                        // through the referrer index, which is the collection object's index.
                        if (a instanceof FieldRef f1 && b instanceof FieldRef f2) {
                            OverheadScanner.ElementStats s1 = owner.elementStats.get(f1.getReferrerIndex());
                            OverheadScanner.ElementStats s2 = owner.elementStats.get(f2.getReferrerIndex());
                            if (s1 != null && s2 != null) {
                                return Utils.compareDouble(s1.overheadPerElement, s2.overheadPerElement);
                            }
                        }
                        // Mixed row kinds, or a FieldRef whose index has no stats, compare as
                        // equal.
                        return 0;
                    },
                    new ValueBar<HeapItem>() {
                        @Override
                        protected void applyItem(@NotNull HeapItem t) {
                            // For example 12.37 bytes per element passes 12 to setValue, and the
                            // suffix is a dot followed by the digit Utils.tenthsDigit returns for
                            // 12.37.
                            if (t instanceof CollectionRow col) {
                                double value = col.bytesPerElement;
                                setValue((long) value);
                                setSuffix("." + Utils.tenthsDigit(value));
                            }
                            else if (t instanceof FieldRef fdr && fdr.getFieldIndex() == -1) {
                                OverheadScanner.ElementStats s = owner.elementStats.get(fdr.getReferrerIndex());
                                if (s != null) {
                                    setValue((long) s.overheadPerElement);
                                    setSuffix("." + Utils.tenthsDigit(s.overheadPerElement));
                                }
                            }
                            else {
                                Utils.noOp();
                            }
                        }
                    },
                    "How much memory particular collection uses to store 1 element"));

            // Class rows sort by the summed storage of their listed collections, and collection
            // rows by their own storage.
            ts.add(new TreeColumn<>(
                    "Bytes, Total",
                    (a, b) -> {
                        if (a instanceof CollectionRow cr1 && b instanceof CollectionRow cr2) {
                            return Utils.compareLong(cr1.bytesTotal, cr2.bytesTotal);
                        }
                        if (a instanceof FieldRef f1 && b instanceof FieldRef f2) {
                            OverheadScanner.ElementStats s1 = owner.elementStats.get(f1.getReferrerIndex());
                            OverheadScanner.ElementStats s2 = owner.elementStats.get(f2.getReferrerIndex());
                            if (s1 != null && s2 != null) {
                                return Utils.compareLong(s1.totalBytes, s2.totalBytes);
                            }
                        }
                        return 0;
                    },
                    new ValueBar<HeapItem>() {
                        @Override
                        protected void applyItem(@NotNull HeapItem t) {
                            if (t instanceof CollectionRow col) {
                                setValue(col.bytesTotal);
                            }
                            else if (t instanceof FieldRef fdr && fdr.getFieldIndex() == -1) {
                                OverheadScanner.ElementStats s = owner.elementStats.get(fdr.getReferrerIndex());
                                if (s != null) {
                                    setValue(s.totalBytes);
                                }
                            }
                            else {
                                Utils.noOp();
                            }
                        }
                    },
                    "How much memory particular collection uses to store all its elements"));

            // Only class rows carry a count; every other pair compares as equal and shows no bar.
            ts.add(new TreeColumn<>("Count",
                    (a, b) -> {
                        if (a instanceof CollectionRow cr1 && b instanceof CollectionRow cr2) {
                            return Utils.compare(cr1.getCount(), cr2.getCount());
                        }
                        return 0;
                    },
                    new ValueBar<HeapItem>() {
                        @Override
                        protected void applyItem(@NotNull HeapItem t) {
                            if (t instanceof CollectionRow cl) {
                                setValue(cl.getCount());
                            }
                        }
                    },
                    "Collection count"));
        }
    }

    /**
     * One row per erased collection class name, holding the indices of the collections the scanner
     * kept for that class.
     */
    static final class CollectionRow extends InspectionResult {
        private final double bytesPerElement;
        private final long bytesTotal;

        public CollectionRow(
                @NotNull ClassName cls,
                int[] elements, @NotNull IntObjectMap<OverheadScanner.ElementStats> statsByIndex, @NotNull IconSet settings) {
            // elements holds collection object indices, and their number is passed as the row's
            // count.
            super(iconFor(cls, settings), elements, elements.length, cls);

            double perElement = 0;
            long totalBytes = 0;
            // Each index must have an entry in statsByIndex; the scanner stores it before building
            // the row. Two collections at 8.5 and 12.0 bytes per element with 2000 and 5000 bytes
            // give bytesPerElement 12.0 and bytesTotal 7000.
            for (int elementIndex : elements) {
                OverheadScanner.ElementStats stats = statsByIndex.get(elementIndex);
                perElement = Double.max(perElement, stats.overheadPerElement);
                totalBytes += stats.totalBytes;
            }
            this.bytesPerElement = perElement;
            this.bytesTotal = totalBytes;
        }

        @Override
        protected String describeRow(int maxCapacity, int size) {
            return TimeLabels.formatCount(size, "collection");
        }
    }

}
