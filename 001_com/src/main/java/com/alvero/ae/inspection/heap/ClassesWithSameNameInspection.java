/*
 * Registers an inspection for identically named classes in several class loaders. It has no
 * options and uses DuplicateArrayAnalyzer as its analyzer. Its view has two columns: the class
 * name, and a selected column sorted and drawn by the loader count carried by each ClassNameGroup
 * result.
 */
package com.alvero.ae.inspection.heap;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.Utils;
import com.alvero.ui.RichText;
import com.alvero.ui.ValueBar;
import com.alvero.inspection.InspectionPanel.Option;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.roots.view.NodeComparator;
import com.alvero.roots.view.ValueTextRenderer;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;

public final class ClassesWithSameNameInspection extends Inspection {
    private static final String NAME = "Classes with same name";
    private static final String INSPECTION_NAME = "Classes with same name inspection";

    public ClassesWithSameNameInspection(@NotNull ServiceComponent project, @NotNull Database database, @NotNull MemPartMarker marker, @NotNull InspectionPanel2 panel) {
        // The same literal strings as NAME and INSPECTION_NAME are passed in directly.
        super(project, "Classes with same name", database, marker, "classes-with-same-name", panel);
    }

    /**
     * createRunner calls this too, so each call builds a new view bound to the heap current at
     * that moment.
     */
    protected InspectionResultView createInspectionRun() {
        return new ClassesWithSameNameRun(this.project, this.getHeap());
    }

    @Override
    protected FindingsProvider createAnalyzer(@NotNull MemPartMarker marker) {
        // Built fresh for each marker passed in.
        return new DuplicateArrayAnalyzer(marker);
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Finds identically named classes loaded in multiple class loaders.";
    }

    @Override
    protected Option[] createOptions() {
        // An empty array means no settings are shown for this inspection.
        return new Option[0];
    }

    @Override
    protected ResultConsumer createRunner() {
        return this.createInspectionRun();
    }

    private final class ClassesWithSameNameRun extends InspectionResultView {
        public ClassesWithSameNameRun(@NotNull ServiceComponent project, @NotNull Heap heap) {
            super(project, heap, new Palette("Classes with same name inspection"), "Run inspection to see the results");
        }

        @Override
        protected void populateColumns(@NotNull ColumnSet<HeapItem> set) {
            set.add(new TreeColumn<>("Class Name", new NodeComparator(this.heap), new ValueTextRenderer(ClassesWithSameNameInspection.this.project.getDisplayOptions(), this.heap)));
            // Only pairs of ClassNameGroup rows are ordered, by loader count. Any other pair
            // compares as equal, so child rows keep their relative order. addAndSelect makes this
            // the column selected initially.
            set.addAndSelect(new TreeColumn<>("Class Loaders", (o, o1) -> {
                return o instanceof ClassNameGroup && o1 instanceof ClassNameGroup ? Utils.compare(((ClassNameGroup)o).loaderCount, ((ClassNameGroup)o1).loaderCount) : 0;
            }, new ValueBar() {
                protected void showItem(@NotNull HeapItem item) {
                   // Rows other than ClassNameGroup leave the bar's value unchanged.
                   if (item instanceof ClassNameGroup) {
                      this.setValue(((ClassNameGroup)item).loaderCount);
                   }

                }

                @Override
                protected void update(@NotNull Object item) {
                    this.showItem((HeapItem) item);
                }
            }, "How many class loaders have a class with this name"));
        }
    }

    /**
     * A result row for one class name. It carries the number of loaders that define a class with
     * that name, plus the indices of the matching entries.
     */
    static final class ClassNameGroup extends InspectionResult {
        private final int loaderCount;

        public ClassNameGroup(ClassName className, int loaderCount, int[] indices) {
            // The label is the full class name; 0L is passed to the base as this row's size value.
            super(createLabel(className.getFullName()), indices, 0L, className);
            this.loaderCount = loaderCount;
        }

        @NotNull
        protected static RichText createLabel(@NotNull String text) {
            RichText label = new RichText();
            label.append(text);
            return label;
        }

        @Override
        protected String describe(int i, int total) {
            // Ignores i and total and always names the class by its simple name; requireNonNull
            // fails if no class name was stored.
            return "Classes " + Preconditions2.requireNonNull(this.getClassName()).getSimpleName();
        }
    }
}
