/*
 * Supplies the Reachability view, which distributes the objects selected in the object table by
 * their reachability scope in a ReachabilityPanel. It is offered whenever the context carries an
 * object table.
 */
package com.alvero.ak.overview;

import com.alvero.ak.aa.grouping.ReachabilityPanel;
import com.alvero.ui.ObjectTable;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class ReachabilityView extends ViewProvider {
    @NotNull
    private final AppComponent2 snapshot;

    @NotNull
    private final HeapSnapshot objectSet;

    public ReachabilityView(@NotNull final AppComponent2 snapshot, @NotNull final HeapSnapshot objectSet) {
        super("Reachability");
        this.snapshot = snapshot;
        this.objectSet = objectSet;
    }

    @Override
    public boolean isApplicable(@NotNull final ActionContext ctx) {
        return ctx.has(PropertyKeys.OBJECTS);
    }

    @NotNull
    @Override
    public JComponent createComponent(@NotNull final ActionContext ctx) {
        // require depends on isApplicable having found the OBJECTS key. The selected rows are
        // marked into a HeapMarker from the snapshot, and that set goes to the panel even when it
        // is empty, since no empty check is made here.
        final ObjectTable table = ctx.require(PropertyKeys.OBJECTS);
        final HeapMarker marked = this.objectSet.newMarkSet();
        table.markSelected(marked);
        return new ReachabilityPanel(this.snapshot, this.objectSet, marked);
    }


    @NotNull
    @Override
    public String getEmptyMessage() {
        return "No objects are selected in the upper table";
    }

    @NotNull
    @Override
    public String getDescription() {
        return "Objects selected in the upper table distributed by their reachability scope";
    }
}
