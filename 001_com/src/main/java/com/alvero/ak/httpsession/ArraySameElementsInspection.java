/*
 * Inspection that lists groups of arrays with a memory-waste figure, shown as a tree with name,
 * array count and waste columns, sorted by waste by default. createOptions builds the
 * minimum-array-length option, and createScanner reads it to build a ClassGroups scanner while
 * storing the marker's total retained size in headerSize. The run's waste column shows each value
 * against that total. Because createScanner reads limitOption, createOptions must have run first,
 * and the waste column relies on createScanner having set headerSize.
 */
package com.alvero.ak.httpsession;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.RefEdge;
import com.alvero.alloc.Reference;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.reference.ClassRef;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.TextLine;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ui.dominators.columns.ClassNameRenderer;
import com.alvero.ak.dominators.NodeComparator;
import com.alvero.export.ExportSection;
import com.alvero.ak.inspections.InspectionPanel;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.table.Column;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.util2.MathUtils;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public final class ArraySameElementsInspection extends BaseInspection {
    private static final String NAME = "Arrays with all the same elements";
    private static final String INSPECTION_NAME = NAME + " inspection";

    /**
     * Created in createOptions with a default of 100 and read when a scan starts.
     */
    private InspectionPanel.NumberOption limitOption;
    /**
     * Total size of the marked objects from the snapshot's retainer, used as the total for every
     * waste cell; zero until createScanner runs.
     */
    private long headerSize;

    public ArraySameElementsInspection(@NotNull AppComponent2 mm,
                                       @NotNull Database db,
                                       @NotNull HeapMarker m,
                                       @NotNull InspectionPanel2 csp) {
        super(mm, NAME, db, m, "arrays-with-all-same-elements-arrays", csp);
    }

    protected BaseInspection.ResultTreeModel newRun() {
        return new ArraySameElementsRun(getSnapshot());
    }

    /**
     * Tree model for one run of the inspection, holding the three columns.
     */
    private final class ArraySameElementsRun extends BaseInspection.ResultTreeModel {

        public ArraySameElementsRun(@NotNull HeapSnapshot heapSnapshot) {
            super(project, heapSnapshot, new ExportSection(INSPECTION_NAME), "Run inspection to see the results");
        }

        @Override
        protected void addColumns(@NotNull ColumnSet<Reference> model) {
            model.addColumn(new Column<Reference>("Name",
                    new NodeComparator(snapshot), new ClassNameRenderer(project.getThreadPool(), snapshot)));
            // Array count column: only two ArrayGroup nodes are ordered by count, and any other
            // pair compares as equal.
            model.addColumn(new Column<Reference>("Arrays", new Comparator<Reference>() {
                public int compare(Reference o1, Reference o2) {
                    if (o1 instanceof ArrayGroup && o2 instanceof ArrayGroup) {
                        return MathUtils.compare(((ArrayGroup) o1).getCount(), ((ArrayGroup) o2).getCount());
                    }
                    return 0;
                }
            }, new FormattedValue<Reference>() {
                @Override
                protected final void format(@NotNull Reference node) {
                    if (node instanceof ArrayGroup) {
                        setValue(((ArrayGroup) node).getCount());
                    }
                }
            }, "Array count"));
            // Default sort column. Groups compare by their stored waste; edges compare by the size
            // ClassGroups computes for their referrer, but only when both referrers are arrays,
            // otherwise they count as equal.
            model.addDefaultSortColumn(new Column<Reference>("Waste", new Comparator<Reference>() {
                public int compare(Reference o1, Reference o2) {
                    if (o1 instanceof ArrayGroup && o2 instanceof ArrayGroup) {
                        return MathUtils.compareLongs(((ArrayGroup) o1).wasteBytes,
                                ((ArrayGroup) o2).wasteBytes);
                    }
                    if (o1 instanceof RefEdge && o2 instanceof RefEdge) {
                        int id1 = ((RefEdge) o1).getReferrerId();
                        int id2 = ((RefEdge) o2).getReferrerId();
                        if (snapshot.isArray(id1) && snapshot.isArray(id2)) {
                            long g1 = ClassGroups.computeSize(snapshot, id1);
                            long g2 = ClassGroups.computeSize(snapshot, id2);

                            return MathUtils.compareLongs(g1, g2);
                        }
                    }
                    return 0;
                }
            }, new ArrayWasteColumn(), "Memory waste (in bytes)"));
        }

        /**
         * Renders the waste cell: a group shows its stored waste, an edge with field index -1
         * shows the computed size of its referrer, and an edge to a field stays blank; both filled
         * cases set headerSize as the total.
         */
        private final class ArrayWasteColumn extends FormattedValue<Reference> {
            @Override
            protected void format(@NotNull Reference node) {
                if (node instanceof ArrayGroup) {
                    setValue(((ArrayGroup) node).wasteBytes);
                    setTotal(headerSize);
                } else if (node instanceof RefEdge) {
                    if (((RefEdge) node).getFieldIndex() == -1) {
                        setValue(ClassGroups.computeSize(snapshot, ((RefEdge) node).getReferrerId()));
                        setTotal(headerSize);
                    }
                } else {
                    // Only groups and edges are expected in this tree, so any other node is
                    // treated as unreachable.
                    MathUtils.unreachable();
                }
            }
        }
    }

    @Override
    protected ResultProvider createScanner(@NotNull HeapMarker m) {
        // Must be set before the scanner's results are shown, since the waste column uses it as
        // its total.
        headerSize = getSnapshot().getRetainer().getTotalSize(m);
        return new ClassGroups(getSnapshot(), m, limitOption.getValue(), profile);
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find arrays such that all their elements are the same.\n" +
                "Problem: possible memory waste.\n" +
                "Possible solution: use alternate data structures e.g. maps or rework algorithms.";
    }

    @Override
    protected InspectionPanel.Option[] createOptions() {
        limitOption = new InspectionPanel.MinArrayLengthOption(100);
        return new InspectionPanel.Option[] {limitOption};
    }

    /**
     * Result group that carries a precomputed waste in bytes; the base class gets 0 for its size
     * argument, so the waste column reads wasteBytes instead.
     */
    static final class ArrayGroup extends BaseInspection.ResultGroup {
        private final long wasteBytes;

        public ArrayGroup(TextLine name,
                          int[] refs, long wasteBytes, @NotNull ClassRef cls) {
            super(name, refs, 0, cls);
            this.wasteBytes = wasteBytes;
        }

        @Override
        protected String formatCount(int group, int size) {
            // Formats the count using array as its unit word.
            return ValueFormatter2.formatCountWithUnit(size, "array");
        }
    }

    @Override
    protected BaseInspection.ResultListener createResultModel() {
        // Each call builds a fresh run model rather than reusing one.
        return newRun();
    }
}
