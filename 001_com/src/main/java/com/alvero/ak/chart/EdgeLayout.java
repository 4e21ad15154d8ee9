/*
 * Wraps the timeline view's previous layout manager so its children are still laid out as before,
 * then pins the config button panel to the top right corner. The delegate is read from the view
 * when this object is built, so the view's own layout must be set first. Size queries return empty
 * dimensions and do not consult the delegate.
 */
package com.alvero.ak.chart;

import com.alvero.ui.Dimens;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class EdgeLayout
        implements LayoutManager {
    @Nullable
    private final LayoutManager delegate;
    @NotNull
    private final ConfigButtonPanel panel;

    public EdgeLayout(@NotNull TimelineView<?> paramGraphContainer,
                      @NotNull ConfigButtonPanel paramChartEditorButton) {
        // Captured once here; a layout set on the view afterwards is not seen by this wrapper.
        this.delegate = paramGraphContainer.getLayout();
        this.panel = paramChartEditorButton;
    }

    @Override
    public void layoutContainer(@NotNull Container paramContainer) {
        if (delegate != null)
            delegate.layoutContainer(paramContainer);
        // The config button sits in the top right corner, on top of the delegate's layout
        Dimension dimension = this.panel.getPreferredSize();
        // x is the container width minus the preferred width, so the panel's right edge meets the
        // container's. For example, width 400 and preferred width 24 give x 376. The top offset is
        // a quarter unit scaled by Dimens.
        this.panel.setBounds(paramContainer.getWidth() - dimension.width, Dimens.scaled(0.25D), dimension.width, dimension.height);
    }

    @Override
    public void addLayoutComponent(String paramString, Component paramComponent) {
    }

    @Override
    public void removeLayoutComponent(Component paramComponent) {
    }

    @Override
    public Dimension preferredLayoutSize(Container paramContainer) {
        return new Dimension();
    }

    @Override
    public Dimension minimumLayoutSize(Container paramContainer) {
        return new Dimension();
    }
}
