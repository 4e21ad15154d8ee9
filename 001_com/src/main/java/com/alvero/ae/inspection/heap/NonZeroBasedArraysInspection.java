/*
 * Registers an inspection that lists arrays whose lower bound is not zero. It has no options, and
 * NonZeroArrayFinder builds its results. The view shows the class name column and a selected
 * Arrays column that sorts and draws each group by how many arrays it holds.
 */
package com.alvero.ae.inspection.heap;

import com.alvero.annotations.NotNull;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.allocation.HeapItem;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.Utils;
import com.alvero.ui.IconSet;
import com.alvero.ui.ValueBar;
import com.alvero.inspection.InspectionPanel.Option;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;

public final class NonZeroBasedArraysInspection extends Inspection {
    private static final String NAME = "Non-zero-based arrays";
    private static final String INSPECTION_NAME = "Non-zero-based arrays inspection";

    public NonZeroBasedArraysInspection(@NotNull ServiceComponent project, @NotNull Database database, @NotNull MemPartMarker marker, InspectionPanel2 panel) {
        super(project, "Non-zero-based arrays", database, marker, "non-zero-based-arrays", panel);
    }

    protected InspectionResultView createInspectionRun() {
        // A new anonymous view is built on each call, and createRunner returns that same kind of
        // view.
        return new InspectionResultView(this.project, this.getHeap(), new Palette("Non-zero-based arrays inspection"), "Run inspection to see the results") {
            @Override
            protected void populateColumns(@NotNull ColumnSet<HeapItem> set) {
                set.add(this.createClassNameColumn());
                // Only pairs of NonZeroArrayGroup rows are ordered, by array count; any other pair
                // compares as equal.
                set.addAndSelect(new TreeColumn<>("Arrays", (o, o1) -> {
                    return o instanceof NonZeroArrayGroup && o1 instanceof NonZeroArrayGroup ? Utils.compare(((NonZeroArrayGroup)o).getCount(), ((NonZeroArrayGroup)o1).getCount()) : 0;
                }, new ValueBar() {
                    protected void showItem(@NotNull HeapItem item) {
                      // Rows other than groups leave the bar's value unchanged.
                      if (item instanceof NonZeroArrayGroup) {
                         NonZeroArrayGroup group = (NonZeroArrayGroup)item;
                         this.setValue(group.getCount());
                      }

                   }

                    @Override
                    protected void update(@NotNull Object item) {
                    this.showItem((HeapItem) item);
                    }
                }, "Array count"));
            }
        };
    }

    @Override
    protected FindingsProvider createAnalyzer(@NotNull MemPartMarker marker) {
        // Passes the inherited settings object as the IconSet used for the result labels.
        return new NonZeroArrayFinder(marker, this.settings);
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find non-zero-based arrays.\nNon-zero-based arrays can cause performance and portability problems.";
    }

    @Override
    protected Option[] createOptions() {
        // An empty array means the panel shows no settings.
        return new Option[0];
    }

    @Override
    protected ResultConsumer createRunner() {
        return this.createInspectionRun();
    }

    /**
     * One row per array class, labelled from the class name and icons, with 0L passed to the base
     * as its size value.
     */
    static final class NonZeroArrayGroup extends InspectionResult {
        public NonZeroArrayGroup(@NotNull ClassName className, int[] indices, @NotNull IconSet icons) {
            super(createClassLabel(className, icons), indices, 0L, className);
        }

        @Override
        protected String describe(int i, int total) {
            // The count text is pluralised from total.
            return TimeLabels.formatPlural(total, "array");
        }
    }
}
