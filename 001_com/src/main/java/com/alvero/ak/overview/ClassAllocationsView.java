/*
 * Supplies the Classes view, which shows allocations grouped by class in a ClassAllocationsPanel.
 * Two context shapes qualify. An allocation selection narrows the panel to that selection's from
 * and to bounds. An ALLOCATIONS property alone opens the panel with both bounds null.
 */
package com.alvero.ak.overview;

import com.alvero.ui.arrayview.grouping.ClassAllocationsPanel;
import com.alvero.ae.inspect.AllocationSelection;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class ClassAllocationsView extends ViewProvider {
    @NotNull
    private final AppComponent2 snapshot;

    @NotNull
    private final Database stats;

    public ClassAllocationsView(@NotNull AppComponent2 snapshot, @NotNull Database stats) {
        super("Classes");
        this.snapshot = snapshot;
        this.stats = stats;
    }

    @Override
    public boolean isApplicable(@NotNull final ActionContext ctx) {
        return AllocationSelection.isPresent(ctx) || ctx.has(PropertyKeys.ALLOCATIONS);
    }

    @NotNull
    @Override
    public JComponent createComponent(@NotNull final ActionContext ctx) {
        // The allocation selection takes precedence when both are present. Its bounds are resolved
        // against the snapshot info held in the database state.
        if (AllocationSelection.isPresent(ctx)) {
            AllocationSelection summary = new AllocationSelection(ctx, stats.getState().getSnapshotInfo());
            return new ClassAllocationsPanel(snapshot, this.stats, summary.getFrom(), summary.getTo());
        }
        if (ctx.has(PropertyKeys.ALLOCATIONS)) {
            return new ClassAllocationsPanel(this.snapshot, this.stats, null, null);
        }
        // Reached only when neither condition checked by isApplicable holds, so callers must check
        // applicability before asking for a component.
        throw new RuntimeException();
    }

    @NotNull
    @Override
    public String getEmptyMessage() {
        return "No allocations selected in the upper table";
    }

    @NotNull
    @Override
    public String getDescription() {
        return "Allocations by class for the selection in the upper table";
    }
}
