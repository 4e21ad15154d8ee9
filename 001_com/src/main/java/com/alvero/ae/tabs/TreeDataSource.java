package com.alvero.ae.tabs;

import com.alvero.annotations.NotNull;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.ae.tree.ActionGroup;

import javax.swing.JComponent;

/**
 * Generic source for a component that has a tree model.
 */
public interface TreeDataSource<T> {
    @NotNull
    ActionGroup<T> getTreeModel();

    @NotNull
    JComponent getComponent();

    /**
     * Returns getComponent registered with ActionDispatcher under the implementing class;
     * AnalysisTabs places it on top of the split.
     */
    @NotNull
    default JComponent getDecoratedComponent() {
        return ActionDispatcher.registerComponentClass(getComponent(), getClass());
    }
}
