/*
 * Defines the heap inspection for OSGi bundle class loaders together with its result table. The
 * base Inspection asks it for options, a findings provider and a view. createOptions creates the
 * "show non-leaked" checkbox, and createResult passes its state to LeakedLoaderProvider, so
 * options must be built before a run. Results are LoaderGroup rows, shown in a table with name,
 * loader count and retained size columns; retained size is the column selected by default.
 */
package com.alvero.ae.inspection.heap;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.allocation.FieldRef;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.Utils;
import com.alvero.ui.RichText;
import com.alvero.ui.ValueBar;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.roots.view.NodeComparator;
import com.alvero.roots.view.ValueTextRenderer;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;

public final class LeakedOsgiLoaderInspection extends Inspection {
    private static final String NAME = "Leaked OSGi bundle class loaders";
    private static final String INSPECTION_NAME = "Leaked OSGi bundle class loaders inspection";
    /**
     * Assigned only in createOptions; createResult dereferences it, so calling createResult before
     * createOptions would throw.
     */
    private BooleanOption showNonLeakedOption;

    public LeakedOsgiLoaderInspection(@NotNull ServiceComponent component, @NotNull Database database, @NotNull MemPartMarker candidates, @NotNull InspectionPanel2 inspectionPanel) {

        super(component, "Leaked OSGi bundle class loaders", database, candidates, "leaked-osgi-loaders", inspectionPanel);
    }

    protected InspectionResultView createResultsTask() {
        return new LoaderTable(this.snapshot());
    }

    @Override
    @NotNull
    protected String getUnavailableMessage() {
        // PHD snapshots get their own message; every other case falls back to the base chain of
        // unavailable messages.
        if(this.snapshot.isPhd()) {
            return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
        } else {
            return super.getUnavailableMessage();
        }
    }

    @Override
    protected FindingsProvider createResult(@NotNull MemPartMarker obj) {
        // The checkbox state is read at each run, so toggling it changes only later runs.
        return new LeakedLoaderProvider(obj, this.showNonLeakedOption.isChecked());
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find OSGi bundle class loaders not associated with any current bundle revision.\nPossible problem: such loaders, along with all classes they loaded, are likely memory leaks. They can appear if after unloading a bundle external references to its objects are left.\nPossible solution: ensure your application leaves no references to bundle objects after the bundle is unloaded.";
    }

    @Override
    protected Option[] createOptions() {
        // Unchecked by default, which limits results to leaked loaders unless the user opts in.
        this.showNonLeakedOption = new BooleanOption("leaked-osgi-loaders-show-non-leaked", "Show legitimate (i.e. non-leaked) loaders too{n}", false);
        return new Option[] {this.showNonLeakedOption};
    }

    @Override
    protected ResultConsumer createViewTask() {
        return this.createResultsTask();
    }

    static class LoaderGroup extends InspectionResult {
        final int loaderCount;

        /**
         * Passes null as the class argument; the group is labelled only by its name.
         */
        public LoaderGroup(@NotNull String name, @NotNull final int[] ids, long retainedSize) {
            super(new RichText(name), ids, retainedSize, null);
            // Fixed at construction from the id array, so the Loaders column counts the ids given
            // here.
            this.loaderCount = ids.length;
        }

        @Override
        protected final String formatLabel(int index, int count) {
            // Ignores index; a group of 3 ids is labelled with formatPlural(3, "loader").
            return TimeLabels.formatPlural(count, "loader");
        }
    }

    private final class LoaderTable extends InspectionResultView {

        public LoaderTable(Heap snapshot) {
            super(LeakedOsgiLoaderInspection.this.project, snapshot, new Palette("Leaked OSGi bundle class loaders inspection"), "Run inspection to see the results");
        }

        @Override
        protected void buildColumns(@NotNull ColumnSet<HeapItem> columnSet) {
            columnSet.add(new TreeColumn<>("Name", new NodeComparator(this.heap), new ValueTextRenderer(LeakedOsgiLoaderInspection.this.settings, this.heap)));
            // Only two LoaderGroup rows are ordered by count; any other pair compares as equal, so
            // child rows keep their relative order.
            columnSet.add(new TreeColumn<>("Loaders", (a, b) -> {
                return a instanceof LoaderGroup && b instanceof LoaderGroup ? Utils.compare(((LoaderGroup)a).loaderCount, ((LoaderGroup)b).loaderCount) : 0;
            }, new ValueBar() {
                protected void computeValue(@NotNull HeapItem value) {
                    if(value instanceof LoaderGroup) {
                        // Rows that are not groups leave the bar unset.
                        this.setValue(((LoaderGroup)value).loaderCount);
                    }
                }

                @Override
                protected void computeValue(@NotNull Object value) {
                    // The untyped entry point casts, so every row handed to the bar must be a
                    // HeapItem.
                    this.computeValue((HeapItem)value);
                }
            }, "Class loader count"));
            // sizes are compared only between rows of the same kind
            columnSet.addAndSelect(new TreeColumn<>("Retained Size", (a, b) -> {
                long propertyA = this.retainedSize(a);
                long propertyB = this.retainedSize(b);
                // Both sizes must be positive, so rows whose size is -1 or 0 compare as equal to
                // everything.
                return propertyA > 0L && propertyB > 0L && a.getClass() == b.getClass() ? Utils.compareLong(propertyA, propertyB) : 0;
            }, new RetainedSizeSum(), "Retained size of the loader(s), bytes"));
        }

        private final class RetainedSizeSum extends ValueBar {

            private RetainedSizeSum() {
            }

            protected void computeValue(@NotNull HeapItem value) {
                // field references of a loader are not summed
                if(!(value instanceof FieldRef) || ((FieldRef)value).getFieldIndex() < 0) {
                    // Rows whose size is -1 (neither a group nor a field reference) and zero-sized
                    // rows show no bar.
                    long retainedSize = LoaderTable.this.retainedSize(value);
                    if(retainedSize > 0L) {
                        this.setValue(retainedSize);
                    }
                }
            }

            @Override
            protected void computeValue(@NotNull Object value) {
                this.computeValue((HeapItem)value);
            }
        }

        // the comparator's rows come untyped
        private long retainedSize(Object o) { return retainedSize((HeapItem) o); }

        // -1 when the row has no retained size
        private long retainedSize(HeapItem o) {
            if(o instanceof LoaderGroup) {
                return ((LoaderGroup)o).getValue();
            } else {
                // A field reference is sized by the object at its referrer index, not by the
                // field's target.
                return o instanceof FieldRef?this.heap.retainedSizeOf(((FieldRef)o).getReferrerIndex()):-1L;
            }
        }
    }
}
