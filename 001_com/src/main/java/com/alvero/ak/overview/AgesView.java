/*
 * Supplies the Ages view, which shows an AgesPanel over the objects selected in the upper table.
 * The view is offered only when the database reports a recording allocation mode and the context
 * holds selected objects. createComponent turns the context selection into a HeapMarker using the
 * database's memory part, so it depends on isApplicable having returned true first.
 */
package com.alvero.ak.overview;

import com.alvero.ui.arrayview.grouping.AgesPanel;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.Selections;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.graph.AllocationModes;
import com.alvero.graph.Database;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AgesView extends ViewProvider {
    @Nullable
    public static AgesView create(@NotNull AppComponent2 snapshot, @NotNull Database stats) {
        return new AgesView(snapshot, stats);
    }

    private AgesView(@NotNull AppComponent2 snapshot, @NotNull Database stats) {
        super("Ages");
        this.snapshot = snapshot;
        this.stats = stats;
    }

    @NotNull
    private final AppComponent2 snapshot;
    @NotNull
    private final Database stats;

    @Override
    public boolean isApplicable(@NotNull ActionContext ctx) {
        return AllocationModes.isRecordingMode(stats.getAllocationProfilingMode()) && Selections.hasObjects(ctx);
    }

    @NotNull
    @Override
    public JComponent createComponent(@NotNull ActionContext ctx) {
        final HeapMarker memIds = Selections.markObjects(ctx, stats.requireMemPart());
        return new AgesPanel(this.snapshot, stats, memIds);
    }


    @NotNull
    @Override
    public String getEmptyMessage() {
        return "No objects with recorded allocation are selected in the upper table";
    }


    @NotNull
    @Override
    public String getDescription() {
        return "By age distribution of objects selected in the upper table";
    }
}
