/*
 * Supplies the Allocations view, an allocation call tree with all threads merged, limited to the
 * objects selected in the upper table. It is offered only when the database reports a recording
 * allocation mode and the context holds selected objects. createComponent marks those objects into
 * a HeapMarker and passes them, together with fixed tree settings, to CallTreeModels.
 */
package com.alvero.ak.overview;

import com.alvero.actions.MenuFactory;
import com.alvero.ui.MeasureKind;
import com.alvero.ak.alloc.CallTreeModels;
import com.alvero.ak.allocation.AllocationCallTree;
import com.alvero.export.ExportSection;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.Selections;
import com.alvero.alloc.AllocationMetrics;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.graph.AllocationModes;
import com.alvero.graph.Database;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AllocationsView extends ViewProvider {
    @NotNull
    private final AppComponent2 snapshot;
    @NotNull
    private final Database stats;

    @Nullable
    public static AllocationsView create(@NotNull AppComponent2 snapshot, @NotNull Database stats) {
        return new AllocationsView(snapshot, stats);
    }

    private AllocationsView(@NotNull AppComponent2 snapshot, @NotNull Database stats) {
        super("Allocations");
        this.snapshot = snapshot;
        this.stats = stats;
    }

    @Override
    public boolean isApplicable(@NotNull ActionContext ctx) {
        return AllocationModes.isRecordingMode(stats.getAllocationProfilingMode()) && Selections.hasObjects(ctx);
    }

    @Override
    @NotNull
    public JComponent createComponent(@NotNull ActionContext ctx) {
        HeapMarker memIds = Selections.markObjects(ctx, stats.requireMemPart());
        // The same marked set feeds both AllocationMetrics and CallTreeModels, so the metrics and
        // the tree are computed from one selection. The export section titles exports as the
        // merged-threads tree, and the message text is what the tree shows when no allocating
        // methods were recorded.
        CallTreeModels tree = CallTreeModels.create(this.snapshot, stats, false, true, new AllocationMetrics(stats, memIds, false).getMetrics(),
                memIds, "alloc-call-tree", new ExportSection("Allocation call tree (all threads merged)"), MenuFactory.createOpenSelectionMenu(this.snapshot),
                AllocationCallTree.MERGED_THREADS_TREE, "There are no methods recorded where objects were created", false, MeasureKind.ALLOCATED_OBJECTS);
        // A null model becomes an IllegalStateException, which keeps the method's NotNull return
        // contract.
        if (tree == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return tree;
    }

    @Override
    @NotNull
    public String getEmptyMessage() {
        return "No objects with recorded allocation are selected in the upper table";
    }

    @Override
    @NotNull
    public String getDescription() {
        return "Allocation call tree for objects selected in the upper table";
    }
}
