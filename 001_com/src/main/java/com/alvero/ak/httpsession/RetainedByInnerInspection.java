/*
 * Reports objects that are kept alive only through inner-class back references, grouped by class
 * with their count and retained size. createScanner records the retained size of the whole scope
 * and hands the scan to InnerRefResultBuilder. Its BackRefGroup results feed a tree table built by
 * RetainedResultsPanel. The recorded total is shared with the retained-size column as its bar
 * base, so it always reflects the scope of the most recent scan.
 */
package com.alvero.ak.httpsession;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.Reference;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.reference.ClassRef;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.IconSet;
import com.alvero.ak.dominators.NodeComparator;
import com.alvero.ak.dominators.ReferenceRenderer;
import com.alvero.export.ExportSection;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ae.inspection.heap.Inspection;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.TreeTableColumns;
import com.alvero.util2.MathUtils;

import org.jetbrains.annotations.NotNull;

public final class RetainedByInnerInspection extends BaseInspection {
    private static final String NAME = "Objects retained by inner class back references";
    private static final String INSPECTION_NAME = "Objects retained by inner class back references inspection";
    /**
     * Zero until createScanner runs, and afterwards the retained size of the last scanned scope.
     */
    private long retainedTotal;

    public RetainedByInnerInspection(@NotNull AppComponent2 project, @NotNull Database context, @NotNull HeapMarker scope, @NotNull InspectionPanel2 inspectionPanel) {
        if (project == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (context == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (scope == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (inspectionPanel == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        // The null checks run before the superclass constructor, so a null argument fails by its
        // position first.
        super(project, "Objects retained by inner class back references", context, scope, "retained-by-inner", inspectionPanel);
    }

    protected ResultTreeModel createResultsPanel() {
        return new RetainedResultsPanel(getMemPart());
    }

    @Override
    @NotNull
    protected String getUnavailableReason() {
        // The builder returns no groups for a Portable Heap Dump, so the inspection reports
        // itself unavailable instead.
        if (this.context.isPhd()) {
            return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
        }
        // Other dumps defer to the superclass, and a null result from it becomes an
        // IllegalStateException.
        String s = super.getUnavailableReason();
        if (s == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return s;
    }

    @Override
    protected ResultProvider createScanner(@NotNull HeapMarker scope) {
        if (scope == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Computed over the whole scope and later used as the bar base of the retained-size
        // column.
        this.retainedTotal = scope.getMemPart().getRetainer().measureSet(scope);
        return new InnerRefResultBuilder(scope, this.profile);
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find objects retained via synthetic back reference of its inner classes.\nProblem: such objects are potential memory leaks.";
    }

    @Override
    protected Inspection.Option[] createOptions() {
        // The only option is ignore-filtered, so this inspection has no numeric thresholds.
        return new Inspection.Option[]{new Inspection.IgnoreFilteredOption()};
    }

    @Override
    protected ResultListener createResultModel() {
        // The results panel built by createResultsPanel also serves as the result listener.
        return createResultsPanel();
    }

    private final class RetainedResultsPanel extends ResultTreeModel {
        public RetainedResultsPanel(@NotNull HeapSnapshot memPart) {
            if (memPart == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // The export section is titled with the inspection name, and the placeholder text
            // prompts the user to run the inspection.
            super(RetainedByInnerInspection.this.project, memPart, new ExportSection(RetainedByInnerInspection.INSPECTION_NAME), "Run inspection to see the results");
        }

        @Override
        protected void addColumns(@NotNull TreeTableColumns<Reference> columns) {
            if (columns == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            columns.addColumn(new Column<>("Class", new NodeComparator(memPart), new ReferenceRenderer(RetainedByInnerInspection.this.profile, memPart)));
            // Only a pair of BackRefGroups is ordered, by object count. Any pair that involves
            // another row type compares as 0.
            columns.addColumn(new Column<>("Objects", (left, right) -> {
                if (left instanceof BackRefGroup && right instanceof BackRefGroup) {
                    return MathUtils.compare(((BackRefGroup) left).objectCount, ((BackRefGroup) right).objectCount);
                }
                return 0;
            }, new FormattedValue() {
                protected void renderValue(@NotNull Reference reference) {
                    if (reference == null) {
                        throw new IllegalArgumentException("Parameter 1 must not be null");
                    }
                    // Only group rows get a value in this column.
                    if (reference instanceof BackRefGroup) {
                        setValue(((BackRefGroup) reference).objectCount);
                    }
                }

                @Override
                protected void render(@NotNull Object obj) {
                    if (obj == null) {
                        throw new IllegalArgumentException("Parameter 1 must not be null");
                    }
                    renderValue((Reference) obj);
                }
            }, null));
            // Retained Size is the primary column. Sizes are compared with MathUtils.compareSizes,
            // and non-group pairs again compare as 0.
            columns.addPrimaryColumn(new Column<>("Retained Size", (left, right) -> {
                if (left instanceof BackRefGroup && right instanceof BackRefGroup) {
                    return MathUtils.compareSizes(((BackRefGroup) left).getRetainedSize(), ((BackRefGroup) right).getRetainedSize());
                }
                return 0;
            }, new RetainedSizeColumn(), "Retained size of objects (in bytes)"));
        }

        private final class RetainedSizeColumn extends FormattedValue {
            protected void renderValue(@NotNull Reference reference) {
                if (reference == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                }
                if (reference instanceof BackRefGroup) {
                    setValue(((BackRefGroup)reference).getRetainedSize());
                    // Each group's size is drawn against the total retained size of the scope
                    // scanned in createScanner.
                    setBarBase(RetainedByInnerInspection.this.retainedTotal);
                }
            }

            @Override
            protected void render(@NotNull Object obj) {
                if (obj == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                }
                renderValue((Reference) obj);
            }
        }
    }

    /**
     * One result row per class, holding the class title, its object ids and their retained size,
     * plus the object count used by the Objects column.
     */
    static final class BackRefGroup extends ResultGroup {
        private final int objectCount;

        public BackRefGroup(ClassRef classRef, int[] objects, long retainedSize, @NotNull IconSet profile) {
            if (profile == null) {
                throw new IllegalArgumentException("Parameter 4 must not be null");
            }
            super(ResultGroup.buildTitle(classRef, profile), objects, retainedSize, classRef);
            // The count comes from the array length, so objects must not be null, and three
            // objects give a count of 3.
            this.objectCount = objects.length;
        }

        @Override
        protected String formatLabel(int index, int count) {
            // The index argument is ignored, and only the count is formatted, with "object" as its
            // unit.
            return ValueFormatter2.formatCountWithUnit(count, "object");
        }
    }
}
