package com.alvero.tree.model;

import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the first row at the same distance from the top of the view across a model swap: capture
 * before the swap, restore after.
 */
public final class ScrollAnchor {

    @NotNull
    private final NodeTree<?> table;
    @NotNull
    private final FilteredTreeModel<?> sourceRows;
    @NotNull
    private final FilteredTreeModel<?> targetRows;
    /**
     * -1 means nothing was captured; restoreOffset then does nothing.
     */
    private int anchorOffset = -1;

    public ScrollAnchor(
            @NotNull NodeTree<?> table,
            @NotNull FilteredTreeModel<?> sourceRows,
            @NotNull FilteredTreeModel<?> targetRows
    ) {
        this.table = table;
        this.sourceRows = sourceRows;
        this.targetRows = targetRows;
    }

    /**
     * Records the distance of the first row from the top of the visible area
     */
    public void captureOffset() {
        EntryList rows = sourceRows.getState();
        if (table.getContextListener() == null || rows.isEmpty()) {
            return;
        }

        Rectangle bounds = table.getVisibleRect();
        TreeNode anchorNode = rows.first();
        Rectangle rowBounds = table.rowBounds(anchorNode.getIndex());
        if (!rowBounds.intersects(bounds)) {
            // this anchor row is currently off-screen, so do not record it
            return;
        }

        // Example: a row at y = 120 with the view top at y = 100 records 20.
        anchorOffset = rowBounds.y - bounds.y;
    }

    /**
     * Aligns row at anchor position to the same position before the model change
     */
    public void restoreOffset() {
        EntryList rows = targetRows.getState();
        TreeController controller = table.getContextListener();
        if (anchorOffset < 0 || controller == null || rows.isEmpty()) {
            // no anchor set
            return;
        }

        TreeNode anchorNode = rows.first();
        Rectangle rowBounds = table.rowBounds(anchorNode.getIndex());
        // Example: with offset 20 and the new first row at y = 300, scrolls to 280.
        controller.scrollTo(rowBounds.y - anchorOffset);
    }
}
