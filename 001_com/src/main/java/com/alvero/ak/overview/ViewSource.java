/*
 * Supplies the upper view of TreeWrapperView together with the DataView whose selection drives its
 * tabs.
 */
package com.alvero.ak.overview;

import com.alvero.statistics.UsageStatistics;
import com.alvero.ak.table.DataView;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public interface ViewSource<T> {
    @NotNull
    JComponent createView();
    @NotNull
    default JComponent getWrappedView() {
        // Builds a new component on each call and passes it through UsageStatistics.withClassName
        // with the implementing class.
        JComponent viewComponent = createView();
        viewComponent = UsageStatistics.withClassName(viewComponent, this.getClass());
        if (viewComponent == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return viewComponent;
    }
    @NotNull
    DataView<T> getBinding();
}
