/*
 * A viewport that accepts only a NodeTree as its view and keeps a typed reference to it. Each
 * change of view position first passes the rectangle at the new position to the tree, then moves,
 * then repaints that rectangle.
 */
package com.alvero.tree.model;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Objects;

import javax.swing.JViewport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScrollViewport extends JViewport {
    private @Nullable NodeTree<?> view;

    public @NotNull NodeTree<?> getTableView() {
        return Objects.requireNonNull(view);
    }

    public void setTableView(@NotNull NodeTree<?> view) {
        this.view = view;
        super.setView(view);
    }

    @Override
    public void setView(Component view) {
        // Routes the generic setter through setTableView so the typed reference stays in step; a
        // view that is not a NodeTree fails the cast.
        setTableView((NodeTree<?>) view);
    }

    @Override
    public void setViewPosition(Point p) {
        var oldRect = new Rectangle(p.x, p.y, getWidth(), getHeight());
        getTableView().onVisibleRectChanged(oldRect);
        super.setViewPosition(p);
        repaint(oldRect);
    }
}
