/*
 * A LayoutManager that wraps the layout a TimelinePanel had when this was constructed and, after
 * running it, places one ConfiguratorPanel at its preferred size against the container's right
 * edge.
 */
package com.alvero.ae.aq.chart;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ui.DpiScale;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

// Runs the panel's original layout, then pins the configurator panel to the top right corner.
final class PinnedCornerLayout implements LayoutManager {
    @Nullable2
    private final LayoutManager delegate;
    @NotNull
    private final ConfiguratorPanel pinned;

    public PinnedCornerLayout(@NotNull TimelinePanel<?> owner, @NotNull ConfiguratorPanel header) {
        if (owner == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (header == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // Read once here, so this must be constructed before the owner's layout is replaced; it is
        // null if the owner had no layout.
        delegate = owner.getLayout();
        pinned = header;
    }

    @Override
    public void layoutContainer(@NotNull Container parent) {
        if (parent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (delegate != null) {
            delegate.layoutContainer(parent);
        }
        Dimension size = pinned.getPreferredSize();
        // E.g. a parent width of 800 and a preferred size of 120x30 give bounds (680, y, 120, 30),
        // with y taken from DpiScale.
        pinned.setBounds(parent.getWidth() - size.width, DpiScale.scaleToCellWidth(0.25d), size.width, size.height);
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return new Dimension();
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return new Dimension();
    }
}
