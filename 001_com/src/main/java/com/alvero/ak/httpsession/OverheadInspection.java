/*
 * Implements the collection-overhead inspection. It creates two validated numeric options and
 * passes their values to an OverheadScanner. The scanner's groups are then shown in a tree table.
 * createScanner keeps the scanner's measurement map in a field, and the Bytes per Element and
 * Bytes, Total columns use it to rank and render single collection rows, so those rows only get
 * figures after a scan has run. Each group row shows the largest per-element cost among its
 * class's collections and the sum of their byte totals.
 */
package com.alvero.ak.httpsession;

import com.alvero.ui.FormattedValue;
import com.alvero.ui.IconSet;
import com.alvero.export.ExportSection;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.analyzer.inspections.AbstractInspection;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.TreeTableColumns;
import com.alvero.ak.dominators.NodeComparator;
import com.alvero.ak.dominators.ReferenceRenderer;
import com.alvero.di.AppComponent2;
import app.hash.IntMap;
import com.alvero.graph.Database;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.RefEdge;
import com.alvero.alloc.Reference;
import com.alvero.reference.ClassRef;
import com.alvero.util2.MathUtils;

import org.jetbrains.annotations.NotNull;

public final class OverheadInspection extends BaseInspection {
    private static final String TITLE = "Collections with biggest storage overhead";
    private static final String INSPECTION_TITLE = TITLE + " inspection";

    private AbstractInspection.NumberOption maxCountOption;
    private AbstractInspection.NumberOption minSizeOption;
    /**
     * Keyed by collection object id and replaced on every createScanner call. The column code
     * looks rows up here by the edge's referrer id, so the field is null until a scanner has been
     * created.
     */
    private IntMap<OverheadScanner.Measurement> measurements;

    public OverheadInspection(@NotNull AppComponent2 project, @NotNull Database database,
            @NotNull HeapMarker options, @NotNull InspectionPanel2 display) {
        super(project, TITLE, database, options, "collection-overhead", display);
    }

    protected ResultTreeModel createReport() {
        return new OverheadReport(this.getSnapshot());
    }

    @Override
    @NotNull
    protected String getUnavailableReason() {
        // The scanner also returns no groups for such dumps, so this message explains an empty
        // result before a run.
        if (this.context.isPortableHeapDump()) {
            return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
        }
        return super.getUnavailableReason();
    }

    @Override
    protected ResultProvider createScanner(@NotNull HeapMarker set) {
        // Both option values are read when the scan is created, so an edited value only takes
        // effect on the next run.
        OverheadScanner result = new OverheadScanner(set, this.maxCountOption.getValue(), this.minSizeOption.getValue(),
                this.profile);
        // The scanner's map is already filled when its constructor returns, so the columns can
        // read it as soon as results arrive.
        this.measurements = result.measurements;
        return result;
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find collections with biggest memory usage overhead of storing their elements.\n" +
                "\n" +
                "Possible solution: change initial capacity, load factor, use different collection class or a more effective collection library.";
    }

    @Override
    protected AbstractInspection.Option[] createOptions() {
        // Defaults to 20. checkValue returns null to accept a value and a message to reject it, so
        // 0 and negative counts are refused.
        this.maxCountOption = new AbstractInspection.NumberOption("Show up to ", 20, " collections of each class with biggest overhead per element",
                "max-collection-count") {
            @Override
            protected String checkValue(int value) {
                if (value < 1) {
                    return "The value must be 1 or bigger";
                }
                return null;
            }
        };
        // Defaults to 1024. The scanner compares it against the bytes a collection's internal
        // structure occupies, excluding the elements themselves.
        this.minSizeOption = new AbstractInspection.NumberOption("Ignore collections using less than ", 1024, " bytes to store their elements",
                "min-collection-size") {
            @Override
            protected String checkValue(int value) {
                if (value < 1) {
                    return "The value must be 1 or bigger";
                }
                return null;
            }
        };
        return new AbstractInspection.Option[] { this.maxCountOption, this.minSizeOption };
    }

    @Override
    protected ResultListener createResultModel() {
        return createReport();
    }

    private final class OverheadReport extends ResultTreeModel {
        public OverheadReport(HeapSnapshot mapping) {
            super(OverheadInspection.this.project, mapping, new ExportSection(INSPECTION_TITLE),
                    "Run inspection to see the results");
        }

        @Override
        protected void populateColumns(@NotNull TreeTableColumns<Reference> columns) {
            columns.addColumn(new Column<>("Collection", new NodeComparator(this.treeView),
                    new ReferenceRenderer(OverheadInspection.this.project.getThreadPool(), this.treeView)));

            // Groups are compared by their largest per-element cost, and edges by the measurement
            // of the object that refers to them. A mixed pair, or an edge whose referrer has no
            // measurement, compares as 0.
            columns.addPrimaryColumn(new Column<>("Bytes per Element", (o1, o2) -> {
                if (o1 instanceof OverheadInspection.CollectionResult && o2 instanceof OverheadInspection.CollectionResult) {
                    return MathUtils.compareDoubles(((OverheadInspection.CollectionResult) o1).maxBytesPerElement,
                            ((OverheadInspection.CollectionResult) o2).maxBytesPerElement);
                }
                else if (o1 instanceof RefEdge && o2 instanceof RefEdge) {
                    OverheadScanner.Measurement m1 = OverheadInspection.this.measurements.get(
                            ((RefEdge) o1).getReferrerId());
                    OverheadScanner.Measurement m2 = OverheadInspection.this.measurements.get(
                            ((RefEdge) o2).getReferrerId());
                    // Edges whose referrer was not kept by the scanner have no entry, so they do
                    // not affect ordering.
                    if (m1 != null && m2 != null) {
                        return MathUtils.compareDoubles(m1.bytesPerElement, m2.bytesPerElement);
                    }
                }
                return 0;
            }, new FormattedValue() {
                protected void display(@NotNull Reference r) {
                    if (r instanceof OverheadInspection.CollectionResult) {
                        double number = ((OverheadInspection.CollectionResult) r).maxBytesPerElement;
                        // The integer part becomes the value and the fraction goes in the suffix.
                        // For 12.5, the value is 12 and the suffix is "." followed by
                        // fractionDigits(12.5).
                        this.setValue((long) number);
                        this.setSuffix("." + MathUtils.fractionDigits(number));
                    }
                    else if (r instanceof RefEdge && ((RefEdge) r).getFieldIndex() == -1) {
                        OverheadScanner.Measurement m = OverheadInspection.this.measurements.get(
                                ((RefEdge) r).getReferrerId());
                        if (m != null) {
                            this.setValue((long) m.bytesPerElement);
                            this.setSuffix("." + MathUtils.fractionDigits(m.bytesPerElement));
                        }
                    }
                    else if (!(r instanceof RefEdge)) {
                        // Neither a group nor an edge should reach this renderer.
                        MathUtils.unreachable();
                    }
                }

                @Override
                protected void update(@NotNull Object value) {
                    // The table passes rows as Object, so the cast assumes every row is a
                    // Reference.
                    display((Reference) value);
                }
            }, "How much memory particular collection uses to store 1 element"));

            // Same lookup scheme as the per-element column, but it sorts and shows summed long
            // byte counts instead of doubles.
            columns.addColumn(new Column<>("Bytes, Total", (o1, o2) -> {
                if (o1 instanceof OverheadInspection.CollectionResult && o2 instanceof OverheadInspection.CollectionResult) {
                    return MathUtils.compareLongs(((OverheadInspection.CollectionResult) o1).totalBytes,
                            ((OverheadInspection.CollectionResult) o2).totalBytes);
                }
                else if (o1 instanceof RefEdge && o2 instanceof RefEdge) {
                    OverheadScanner.Measurement m1 = OverheadInspection.this.measurements.get(
                            ((RefEdge) o1).getReferrerId());
                    OverheadScanner.Measurement m2 = OverheadInspection.this.measurements.get(
                            ((RefEdge) o2).getReferrerId());
                    if (m1 != null && m2 != null) {
                        return MathUtils.compareLongs(m1.totalBytes, m2.totalBytes);
                    }
                }
                return 0;
            }, new FormattedValue() {
                protected void display(@NotNull Reference r) {
                    if (r instanceof OverheadInspection.CollectionResult) {
                        this.setValue(((OverheadInspection.CollectionResult) r).totalBytes);
                    }
                    else if (r instanceof RefEdge && ((RefEdge) r).getFieldIndex() == -1) {
                        OverheadScanner.Measurement m = OverheadInspection.this.measurements.get(
                                ((RefEdge) r).getReferrerId());
                        if (m != null) {
                            this.setValue(m.totalBytes);
                        }
                    }
                    else if (!(r instanceof RefEdge)) {
                        MathUtils.unreachable();
                    }
                }

                @Override
                protected void update(@NotNull Object value) {
                    display((Reference) value);
                }
            }, "How much memory particular collection uses to store all its elements"));

            // Only group rows carry a count. Every other pair compares equal and renders nothing.
            columns.addColumn(new Column<>("Count", (o1, o2) -> {
                if (o1 instanceof CollectionResult && o2 instanceof CollectionResult) {
                    return MathUtils.compare(((CollectionResult) o1).getObjectCount(),
                            ((CollectionResult) o2).getObjectCount());
                }
                return 0;
            }, new FormattedValue() {
                protected void display(@NotNull Reference r) {
                    if (r instanceof CollectionResult) {
                        this.setValue(((CollectionResult) r).getObjectCount());
                    }
                }

                @Override
                protected void update(@NotNull Object value) {
                    display((Reference) value);
                }
            }, "Collection count"));
        }
    }

    /**
     * One row per collection class. It caches the aggregate figures so sorting and rendering need
     * no map lookups.
     */
    static final class CollectionResult extends ResultGroup {
        private final double maxBytesPerElement;
        private final long totalBytes;

        public CollectionResult(@NotNull ClassRef classRef, int[] objectIds,
                @NotNull IntMap<OverheadScanner.Measurement> measureMap, @NotNull IconSet profile) {
            super(buildTitle(classRef, profile), objectIds, objectIds.length, classRef);
            double maxBytesPerElement = 0;
            long totalBytes = 0;
            // Every id must have an entry in measureMap; the scanner puts each pooled id into the
            // map just before building this group. For example, measurements of 6.0 and 9.5 bytes
            // per element with totals of 3000 and 5000 give 9.5 and 8000.
            for (int objectId : objectIds) {
                OverheadScanner.Measurement m = measureMap.get(objectId);
                maxBytesPerElement = Double.max(maxBytesPerElement, m.bytesPerElement);
                totalBytes += m.totalBytes;
            }
            this.maxBytesPerElement = maxBytesPerElement;
            this.totalBytes = totalBytes;
        }

        @Override
        protected String describeItem(int count, int itemsCount) {
            // The label is built from itemsCount, not count, and uses the word "collection".
            return ValueFormatter2.formatCountWithUnit(itemsCount, "collection");
        }
    }
}
