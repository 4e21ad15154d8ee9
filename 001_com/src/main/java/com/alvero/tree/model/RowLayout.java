/*
 * Computes one rectangle per column on each doLayout, using the container's size and left inset
 * and each column's indent. Each rectangle is pushed to its column through setVisibleArea and to
 * the column's viewport through setBounds. Widths are settled first, then x positions are assigned
 * left to right with the inset as the gap.
 */
package com.alvero.tree.model;

import com.alvero.ui.MutableRect;
import com.alvero.grid.CellPadding;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Lays out the columns of a container: columns without indent get their preferred width,
 * the remaining width is shared by the other columns (or by all, if every column has no indent).
 */
public final class RowLayout {

    @NotNull
    private final NodeTree<?> container;
    /**
     * This list is rebuilt on every layout with one entry per column in the same order. getCell
     * only accepts indexes from the last layout.
     */
    @NotNull
    private final ArrayList<MutableRect> cells = new ArrayList<>();

    public RowLayout(final @NotNull NodeTree<?> container) {
        this.container = container;
    }

    public @NotNull MutableRect getCell(final int columnIndex) {
        return cells.get(columnIndex);
    }

    public void doLayout() {
        cells.clear();
        final List<? extends TreeBuilder<?>> columns = container.getColumns();
        final int n = columns.size();
        if (n == 0) {
            return;
        }
        for (int i = 0; i < n; ++i) {
            cells.add(MutableRect.newEmpty());
        }

        final int gap = container.getLeftInset();
        // Gaps lie only between columns, so there are n - 1 of them.
        int width = container.getWidth() - gap * (n - 1);

        int shrinked = 0;
        for (int i = 0; i < n; ++i) {
            final TreeBuilder<?> column = columns.get(i);
            if (column.getIndent() == 0) {
                final int pw = preferredWidth(column);
                getCell(i).width = pw;
                width -= pw;
            } else {
                shrinked++;
            }
        }
        // If no column is indented, all n share the leftover on top of their preferred widths. For
        // example, width 300, gap 10 and preferred widths 60, 80 and 100 leave 40, so each gets
        // +13 and 1 px is dropped. With preferred 60 and 80 plus one indented column, that column
        // gets the remaining 140.
        if (shrinked == 0) {
            shrinked = n;
        }
        final boolean fill = shrinked == n;
        for (int i = 0; i < n; ++i) {
            final TreeBuilder<?> column = columns.get(i);
            if (fill || column.getIndent() > 0) {
                getCell(i).width += width / shrinked;
            }
        }

        int x = 0;
        final int h = container.getHeight();
        for (int i = 0; i < n; ++i) {
            final TreeBuilder<?> column = columns.get(i);
            final MutableRect area = getCell(i).withX(x).withHeight(h);
            // Column
            final CellPadding padding = column.getPadding();
            final NodeViewMode alignment = column.getAlignment();
            column.setVisibleArea(area);
            // Viewport
            final int contentWidth = area.width - padding.getLeft() - padding.getRight();
            // A filled column's viewport takes the whole width inside the padding. Any other is
            // capped at the content width and placed after the left padding, or against the right
            // padding when right-aligned.
            final int viewportWidth = alignment.isFilled()
                    ? contentWidth : Math.min(contentWidth, column.getContentWidth());
            final int viewportX = !alignment.isRight()
                    ? area.x + padding.getLeft() : area.x + area.width - padding.getRight() - viewportWidth;
            column.getViewport().setBounds(viewportX, area.y, viewportWidth, area.height);
            x += area.width + gap;
        }
    }

    private int preferredWidth(final @NotNull TreeBuilder<?> column) {
        if (container.getSelectionMode() == SizeMode.USER) {
            // In USER mode, getScrollOffset() is used as the width directly, skipping the content,
            // heading and limit rules.
            return column.getScrollOffset();
        }
        final int width = column.getContentWidth();
        final int heading = column.getController().getPreferredSize().width;
        final CellPadding padding = column.getPadding();
        // Otherwise the width is the wider of content and heading plus both paddings, capped at
        // getWidthLimit().
        return Math.min(column.getWidthLimit().getAsInt(),
                Integer.max(width, heading) + padding.getLeft() + padding.getRight());
    }
}
