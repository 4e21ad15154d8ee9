/*
 * Defines the inspection for SWT controls that cannot be reached from a Display, plus the tree
 * view that lists them. createResult hands the candidates to SwtLostControlsFinder, which builds
 * one LostControlGroup per class. createViewTask builds the tree, whose columns are the class and
 * an object count; the count column is selected by default. PHD snapshots get a dedicated
 * unavailable message.
 */
package com.alvero.ae.inspection.heap;

import com.alvero.annotations.NotNull;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.Utils;
import com.alvero.ui.IconSet;
import com.alvero.ui.ValueBar;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.roots.view.NodeComparator;
import com.alvero.roots.view.ReferenceNodeRenderer;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;

public final class LostSwtControlsInspection extends Inspection {
    private static final String NAME = "Lost SWT controls";
    private static final String INSPECTION_NAME = "Lost SWT controls inspection";

    public LostSwtControlsInspection(@NotNull ServiceComponent component, @NotNull Database snapshot, @NotNull MemPartMarker candidates, @NotNull InspectionPanel2 panel) {

        // Passes "lost-swt" as the inspection id and the display name as the title.
        super(component, "Lost SWT controls", snapshot, candidates, "lost-swt", panel);
    }

    protected InspectionTreeView createTreeView() {
        return new LostControlsTable(this.snapshot());
    }

    @Override
    @NotNull
    protected String getUnavailableMessage() {
        if(this.snapshot.isPhd()) {
            return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
        } else {
            return super.getUnavailableMessage();
        }
    }

    @Override
    protected FindingsProvider createResult(@NotNull MemPartMarker obj) {
        // Only the candidate set and icon settings reach the finder; the single FilterOption is
        // not read here.
        return new SwtLostControlsFinder(obj, this.settings);
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find SWT control instances not accessible from shown UI.\n\nTechnically, it finds instances of org.eclipse.swt.widgets.Control which are not accessible from org.eclipse.swt.widgets.Display.\n\nProblem: possible memory leaks.\nPossible solutions: examine paths to lost objects to see if they really leaked";
    }

    @Override
    protected Option[] createOptions() {
        // FilterOption is created fresh on each call, and no field keeps it.
        return new Option[] {new FilterOption()};
    }

    @Override
    protected ResultConsumer createViewTask() {
        return this.createTreeView();
    }

    private final class LostControlsTable extends InspectionTreeView {

        public LostControlsTable(@NotNull Heap snapshot) {
            super(LostSwtControlsInspection.this.project, snapshot, new Palette("Lost SWT controls inspection"), "Run inspection to see the results");
        }

        @Override
        protected void buildColumns(@NotNull ColumnSet<HeapItem> columnSet) {
            columnSet.add(new TreeColumn<>("Class", new NodeComparator(this.heap), new ReferenceNodeRenderer(LostSwtControlsInspection.this.settings, this.heap, null)));
            // Only two LostControlGroup rows are ordered by their value; any other pair compares
            // as equal.
            columnSet.addAndSelect(new TreeColumn<>("Objects", (a, b) -> {
                return a instanceof LostControlGroup && b instanceof LostControlGroup ? Utils.compareLong(((LostControlGroup)a).getValue(), ((LostControlGroup)b).getValue()) : 0;
            }, new ObjectCountSum(), "Count of lost controls"));
        }

        private final class ObjectCountSum extends ValueBar {

            private ObjectCountSum() {
            }

            protected void computeValue(@NotNull HeapItem element) {
                if(element instanceof LostControlGroup) {
                    // A group's value is its object count, as set by the finder, so a class with 5
                    // lost controls shows a bar of 5.
                    this.setValue(((LostControlGroup)element).getValue());
                } else {
                    Utils.noOp();
                }
            }

            @Override
            protected void computeValue(@NotNull Object element) {
                this.computeValue((HeapItem)element);
            }
        }
    }

    static final class LostControlGroup extends InspectionResult {

        public LostControlGroup(ClassName type, int[] ids, long value, @NotNull IconSet settings) {
            // The class name is passed twice: nameOf builds the display label from it, and it is
            // also kept as the row's type.
            super(nameOf(type, settings), ids, value, type);
        }

        @Override
        protected String formatLabel(int index, int count) {
            // Ignores index and pluralises count with "object".
            return TimeLabels.formatPlural(count, "object");
        }
    }
}
