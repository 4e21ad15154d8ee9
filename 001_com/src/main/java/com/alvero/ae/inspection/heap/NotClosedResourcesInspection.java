/*
 * Reports resource objects that are still unclosed while awaiting finalization. The heap scan is
 * left to FinalizerResourceScan, and its per-class ResourceNode results appear in a two-column
 * table. The overrides supply the pieces: createAnalyzer builds the scanner for a marker, and
 * createModel and createView build the table that receives results. The view also wraps that table
 * with tabs for incoming references and the allocation call tree. Portable heap dumps are excluded
 * both by their own unavailable message and by the scanner returning no results.
 */
package com.alvero.ae.inspection.heap;

import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.annotations.NotNull;
import com.alvero.config.ClassName;
import com.alvero.inspection.InspectionPanel;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.MemPartMarker;
import com.alvero.roots.view.NodeComparator;
import com.alvero.roots.view.ValueTextRenderer;
import com.alvero.snapshot.Database;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.support.Utils;
import com.alvero.ae.tabs.AllocationCallTreeTab;
import com.alvero.ae.tabs.IncomingReferencesTab;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;
import com.alvero.ui.IconSet;
import com.alvero.ui.ValueBar;
import com.alvero.ae.tabs.AnalysisTabs;

import java.util.Arrays;

import javax.swing.JComponent;

/** Search for resources not closed when pending finalization */
public final class NotClosedResourcesInspection extends Inspection {

    private static final String title = "Not closed resources pending finalization";
    private static final String inspectionTitle = title + " inspection";

    public NotClosedResourcesInspection(@NotNull ServiceComponent serviceComponent, @NotNull Database snapshot, @NotNull MemPartMarker marker, @NotNull InspectionPanel2 inspectionPanel) {
        super(serviceComponent, title, snapshot, marker, "not-closed-resources", inspectionPanel);
    }

    /**
     * Each call builds a new ResourceTable, so createModel and createView do not share one
     * instance.
     */
    protected InspectionResultView createTableModel() {
        return new ResourceTable(getHeap());
    }

    @Override
    protected @NotNull String getUnavailableMessage() {
        // Checked before falling back to the base message, so PHD snapshots get the specific
        // explanation.
        if (snapshot.isPhd()) {
            return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
        }
        return super.getUnavailableMessage();
    }

    @Override
    protected FindingsProvider createAnalyzer(@NotNull MemPartMarker marker) {
        return new FinalizerResourceScan(marker, settings);
    }

    @Override
    protected @NotNull JComponent createView() {
        // resultView is assigned before the tabs are built around that same table.
        resultView = createTableModel();
        return new AnalysisTabs(resultView, Arrays.asList(
            new IncomingReferencesTab(project, getHeap()),
            AllocationCallTreeTab.create(project, snapshot)),
            project.getLifetime()
        ).getComponent();
    }

    @Override
    protected @NotNull String getDescription() {
        return
                "Find file streams, random access files, sockets, NIO channels pending finalization that have not been closed after use. Problem: resource leak.\n" +
                "Solution: close resources explicitly in finally block or use the try-with-resources statement.";
    }

    @Override
    protected InspectionPanel.Option[] createFilters() {
        // No filter options are offered for this inspection.
        return new InspectionPanel.Option[0];
    }

    @Override
    protected ResultConsumer createModel() {
        return createTableModel();
    }

    private final class ResourceTable extends InspectionResultView {

        public ResourceTable(@NotNull Heap heap) {
            super(NotClosedResourcesInspection.this.project, heap, new Palette(inspectionTitle), "Run inspection to see the results");
        }

        @Override
        protected void populate(@NotNull ColumnSet<HeapItem> tree) {
            tree.add(new TreeColumn<>("Resource", new NodeComparator(nameProvider), new ValueTextRenderer(NotClosedResourcesInspection.this.settings, nameProvider)));
            // The Count column starts selected. Its comparator orders ResourceNode rows by count
            // and treats any other pair of items as equal by returning 0.
            tree.addAndSelect(new TreeColumn<>("Count", (o1, o2) -> {
                if (o1 instanceof ResourceNode && o2 instanceof ResourceNode) {
                    return Utils.compare(((ResourceNode) o1).getCount(), ((ResourceNode) o2).getCount());
                }
                return 0;
            }, new ValueBar() {
                // Only ResourceNode items set a bar value; for any other item the bar keeps its
                // previous value.
                protected void setItemValue(@NotNull HeapItem n) {
                    if (n instanceof ResourceNode) {
                        setValue(((ResourceNode) n).getCount());
                    }
                }

                // Casts without a check, so the bar expects HeapItem values.
                @Override protected void updateValue(@NotNull Object o) {
                    setItemValue((HeapItem) o);
                }
            }, "Resource count"));
        }
    }

    /**
     * One row per resource class, holding the ids of its unclosed objects; the size given to the
     * base is 0L because only counts are shown.
     */
    static final class ResourceNode extends InspectionResult {

        public ResourceNode(@NotNull ClassName className, int[] objectIds, @NotNull IconSet settings) {
            super(createLabel(className, settings), objectIds, 0L, className);
        }

        /**
         * Ignores bytes and labels the row with the count and the word "resource" in singular or
         * plural form.
         */
        @Override protected String formatLabel(int bytes, int count) {
            return TimeLabels.formatPlural(count, "resource");
        }
    }
}
