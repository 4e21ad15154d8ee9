package com.alvero.ae.tabs;

import com.alvero.annotations.NotNull;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.ae.tree.ActionGroup;

import javax.swing.JComponent;

/**
 * Generic source for a component that has a tree model.
 */
public interface TreeDataSource<T> {
    /**
     * The table and the component under the names the implementers use; the last link of each
     * pair throws, so an implementer that gives neither fails loudly.
     */
    @NotNull
    default ActionGroup<T> getTreeModel() {
        return getTable();
    }

    @NotNull
    default ActionGroup<T> getTableModel() {
        return getTreeModel();
    }

    @NotNull
    default ActionGroup<T> getTable() {
        throw new UnsupportedOperationException(getClass().getName() + " has no table");
    }

    @NotNull
    default JComponent getComponent() {
        return getView();
    }

    @NotNull
    default JComponent getView() {
        return asComponent();
    }

    @NotNull
    default JComponent asComponent() {
        throw new UnsupportedOperationException(getClass().getName() + " has no component");
    }

    /**
     * Returns getComponent registered with ActionDispatcher under the implementing class;
     * AnalysisTabs places it on top of the split.
     */
    @NotNull
    default JComponent getDecoratedComponent() {
        return ActionDispatcher.registerComponentClass(getComponent(), getClass());
    }
}
