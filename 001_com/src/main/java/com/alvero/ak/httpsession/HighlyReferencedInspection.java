/*
 * Inspection that finds objects with many referrers and shows them in a table grouped by class,
 * with name, object count and maximum reference count columns. createOptions builds the minimum
 * back-reference option, and createScanner passes its value as minSize to an ArrayGroupingSource,
 * which builds one ReferencedObjectGroup per class. Rows for single objects read their count from
 * the snapshot's per-object getThreadStat value. The scanner filters on that same value, so the
 * option and the column agree on what counts as a reference.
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
import com.alvero.ui.IconSet;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.dominators.NodeComparator;
import com.alvero.ak.dominators.PathNodeRenderer;
import com.alvero.export.ExportSection;
import com.alvero.ak.inspections.InspectionPanel;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.table.Column;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.util2.MathUtils;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public final class HighlyReferencedInspection extends BaseInspection {

    private static final String NAME = "Highly referenced objects";
    private static final String INSPECTION_NAME = NAME + " inspection";

    /**
     * Threshold given to the scanner; default 100, validated to be at least 2. It is set in
     * createOptions, so that must run before createScanner.
     */
    private InspectionPanel.NumberOption minParentCountOption;

    public HighlyReferencedInspection(@NotNull AppComponent2 mm,
                                      @NotNull Database db,
                                      @NotNull HeapMarker m,
                                      @NotNull InspectionPanel2 csp) {
        super(mm, NAME, db, m, "highly-referenced", csp);
    }

    /**
     * Unlike the hash map and same-elements inspections, this builds a table model rather than a
     * tree model.
     */
    protected BaseInspection.ResultTableModel newRun() {
        return new HighlyReferencedRun(getSnapshot());
    }

    /**
     * One class's highly referenced objects. The size argument, which ArrayGroupingSource sets to
     * the largest per-object count, goes to the base class, while the object count is kept
     * separately.
     */
    static final class ReferencedObjectGroup extends BaseInspection.ResultGroup {
        /**
         * Number of objects in the group, i.e. the length of refs, not a reference count; the
         * Objects column shows and sorts by it.
         */
        private final int referenceCount;

        public ReferencedObjectGroup(ClassRef cls, int[] refs, long size, @NotNull IconSet profile) {
            super(createTitle(cls, profile), refs, size, cls);
            this.referenceCount = refs.length;
        }

        @Override
        protected String formatCount(int group, int size) {
            return ValueFormatter2.formatCountWithUnit(size, "object");
        }
    }

    private final class HighlyReferencedRun extends BaseInspection.ResultTableModel {

        public HighlyReferencedRun(HeapSnapshot heapSnapshot) {
            super(project, heapSnapshot, new ExportSection(INSPECTION_NAME), "Run inspection to see the results");
        }

        @Override
        protected void addColumns(@NotNull ColumnSet<Reference> model) {
            model.addColumn(new Column<Reference>("Name",
                    new NodeComparator(heap), new PathNodeRenderer(profile, heap, null)));

            // Orders only pairs of groups by object count; every other pair compares equal.
            Comparator<Reference> refComparator =
                    new Comparator<Reference>() {
                        public int compare(Reference o1, Reference o2) {
                            if (o1 instanceof ReferencedObjectGroup && o2 instanceof ReferencedObjectGroup) {
                                return MathUtils.compare(((ReferencedObjectGroup) o1).referenceCount,
                                        ((ReferencedObjectGroup) o2).referenceCount);
                            }
                            return 0;
                        }
                    };

            model.addColumn(new Column<Reference>("Objects",
                    refComparator,
                    new FormattedValue<Reference>() {
                        @Override
                        protected void format(@NotNull Reference node) {
                            if (node instanceof ReferencedObjectGroup) {
                                setValue(((ReferencedObjectGroup) node).referenceCount);
                            }
                        }
                    }, null));

            // Default sort column. When the first node is a group, both nodes are compared by
            // their group maximum. Edges compare by the difference of their referrers' per-object
            // counts: 250 and 120 give a positive result, so the first sorts after the second in
            // ascending order.
            model.addDefaultSortColumn(new Column<Reference>("Reference Count (Max)",
                    new Comparator<Reference>() {
                        public int compare(Reference o1, Reference o2) {
                            if (o1 instanceof ReferencedObjectGroup) {
                                return MathUtils.compareLongs(((ReferencedObjectGroup) o1).getMaxValue(),
                                        ((ReferencedObjectGroup) o2).getMaxValue());
                            }
                            if (o1 instanceof RefEdge && o2 instanceof RefEdge) {
                                return heap.getThreadStat(((RefEdge) o1).getReferrerId()) -
                                        heap.getThreadStat(((RefEdge) o2).getReferrerId());
                            }

                            return 0;
                        }
                    }, new ReferenceCountColumn(), "Number of objects referencing given object;\n" +
                    "for class grouping node - the maximum value among its instances"));
        }

        /**
         * Fills the reference count cell: a group shows its maximum, and an edge shows its
         * referrer's per-object count.
         */
        private final class ReferenceCountColumn extends FormattedValue<Reference> {
            @Override
            protected void format(@NotNull Reference node) {
                if (node instanceof ReferencedObjectGroup) {
                    setValue(((ReferencedObjectGroup) node).getMaxValue());
                } else if (node instanceof RefEdge) {
                    // Only edges to the object itself carry a count. Any other edge leaves the
                    // cell empty.
                    if (((RefEdge) node).getFieldIndex() == -1) {
                        setValue(heap.getThreadStat(((RefEdge) node).getReferrerId()));
                    }
                } else {
                    // Only groups and edges appear in this table, so any other node is treated as
                    // unreachable.
                    MathUtils.unreachable();
                }
            }
        }
    }

    @Override
    protected ResultProvider createScanner(@NotNull HeapMarker m) {
        // The option value becomes the scanner's minimum per-object count, so 100 keeps only
        // objects with a count of at least 100.
        return new ArrayGroupingSource(m, minParentCountOption.getValue(), profile);
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find objects referenced by a large number of other objects.\n" +
                "Possible problem: incorrect relations between objects in memory, " +
                "logical errors, non optimal data structures.";
    }

    @Override
    protected InspectionPanel.Option[] createOptions() {
        minParentCountOption = new MinParentCountOption(this, "Show objects with at least ", 100, " back references", "min-parent-count");
        return new InspectionPanel.Option[] {minParentCountOption, new InspectionPanel.IgnoreFilteredOption()};
    }

    @Override
    protected BaseInspection.ResultListener createResultModel() {
        // Returns a new table model on every call.
        return newRun();
    }
}
