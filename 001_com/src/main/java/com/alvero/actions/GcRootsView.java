/*
 * Defines the GC Roots tab action, which shows a GcRootsPanel built from the snapshot's memory
 * part. It is enabled only when the context holds a snapshot that has a memory part, and it
 * supplies no tab icon.
 */
package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.heap.roots.GcRootsPanel;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GcRootsView extends ViewTabAction<JComponent> {

    public GcRootsView(@NotNull AppComponent2 appComponent) {
        super(appComponent, false);
        setText("GC Roots{R}"); // NON-NLS
        setShortDescription("View garbage collector roots"); // NON-NLS
    }

    @Override
    protected @NotNull String getTabTitle() {
        return "GC Roots"; // NON-NLS
    }

    @NotNull
    @Override
    protected JComponent createComponent(@NotNull Database snapshot) {
        // requireMemPart depends on beforeAction having enabled this action only when getMemPart
        // is non-null.
        HeapSnapshot memPart2 = snapshot.requireMemPart();
        // A new GcRootsPanel is built on every call, and its Swing component is returned.
        return new GcRootsPanel(session, memPart2).getComponent();
    }

    @Override
    public @Nullable Icon getTabIcon() {
        // A null icon, the only one among these tab actions.
        return null;
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
        Database snapshot = getSnapshotOf(context);
        // The snapshot is null-checked before getMemPart is called, so a context without a
        // snapshot simply disables the action.
        setEnabled(snapshot != null && snapshot.getMemPart() != null);
    }
}
