/*
 * Menu action that changes the expand-filtered state of the selected call entry through
 * SelectionOps and then runs a callback so the owner can reload its view. Its enabled state comes
 * from prepare.
 */
package com.alvero.ae.flamegraph;

import com.alvero.annotations.NotNull;
import com.alvero.ui.IconSet;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.methodlist.CallContext;
import com.alvero.ae.methodlist.CallEntry;
import com.alvero.ae.methodlist.SelectionOps;

import java.util.function.Supplier;

public final class ExpandFilteredAction extends AppAction
{
    @NotNull
    private final CallContext model;

    @NotNull
    private final Supplier<CallEntry> selectedNodeSupplier;

    @NotNull
    private final Runnable onChange;

    public ExpandFilteredAction(
        @NotNull IconSet iconSet,
        @NotNull CallContext model,
        @NotNull Supplier<CallEntry> selectedNodeSupplier,
        @NotNull Runnable onChange)
    {
        this.model = model;
        this.selectedNodeSupplier = selectedNodeSupplier;
        this.onChange = onChange;

        setName("Expand filtered calls");
        setSmallIcon(iconSet.expandFiltered);
    }

    @Override
    public void perform(@NotNull ActionContext ctx)
    {
        // The selection is read again at perform time. With nothing selected the action returns
        // early and onChange is not run.
        CallEntry node = selectedNodeSupplier.get();
        if (node == null) {
            return;
        }
        // An entry the model already has is updated with true; any other entry is removed. In both
        // cases onChange runs afterwards.
        if (SelectionOps.hasEntry(model, node)) {
            SelectionOps.updateEntry(true, model, node);
        } else {
            SelectionOps.removeEntry(model, node);
        }
        onChange.run();
    }

    @Override
    public void prepare(@NotNull ActionContext ctx)
    {
        CallEntry node = selectedNodeSupplier.get();
        // Enabled only when an entry is selected and SelectionOps.isPresent holds for it. This is
        // the same check the renderer uses to draw its expand-filtered marker.
        boolean visible = node != null && SelectionOps.isPresent(model, node);
        this.setEnabled(visible);
    }
}
