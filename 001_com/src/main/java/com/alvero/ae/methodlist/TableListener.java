/*
 * Adapts an ActionGroup as the view for AbstractCallTreeView by reading its selected value and
 * returning it only when it has the requested type: MethodInfo for the root, SourcePoint for the
 * node, CallEntry for the selected node. Any other selection, including none, yields null.
 */
package com.alvero.ae.methodlist;

import com.alvero.ae.tree.ActionGroup;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.MethodInfo;

public class TableListener extends AbstractCallTreeView<ActionGroup<?>> {

    public TableListener(@NotNull ActionGroup<?> table) {
        super(table);
        assert table != null;
    }

    @Override
    protected final @Nullable MethodInfo getCachedRoot() {
        Object value = view.getSelectedValue();
        return value instanceof MethodInfo ? (MethodInfo)value : null;
    }

    @Override
    protected @Nullable SourcePoint getCachedNode() {
        Object value = view.getSelectedValue();
        return value instanceof SourcePoint ? (SourcePoint)value : null;
    }

    /**
     * Final alias that returns the same value as getSelectedNode.
     */
    protected final @Nullable CallEntry getSelected() {
        return getSelectedNode();
    }

    @Override
    protected final @Nullable CallEntry getSelectedNode() {
        Object value = view.getSelectedValue();
        return value instanceof CallEntry ? (CallEntry)value : null;
    }
}
