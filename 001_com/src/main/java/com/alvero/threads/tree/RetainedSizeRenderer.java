/*
 * Draws the retained-size cell of the threads tree. One StateLabel is reused for every cell: it is
 * cleared, then filled with the formatted retained size of a ThreadNode, looked up in the
 * HeapSnapshot by the node's rank. Other nodes get an empty label.
 */
package com.alvero.threads.tree;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.ui.StateLabel;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.tree.model.CellRenderer;
import com.alvero.tree.model.CellValue;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class RetainedSizeRenderer implements CellRenderer<@NotNull TreeNode> {
    private final @NotNull StateLabel text;
    private final @NotNull HeapSnapshot heap;

    public RetainedSizeRenderer(@NotNull HeapSnapshot heap) {
        this.text = new StateLabel();
        this.heap = heap;
    }

    @Override
    public void onReset() {
        text.reset();
    }

    @Override
    public @NotNull JComponent render(@NotNull CellValue<@NotNull TreeNode> cellValue) {
        this.text.reset();
        TreeNode next = cellValue.getElement();
        if (next instanceof ThreadNode threadNode) {
            renderRetainedSize(threadNode);
        }
        return text;
    }

    private void renderRetainedSize(@NotNull ThreadNode threadNode) {
        int rank = threadNode.getRank();
        // Ranks of zero or below leave the cell blank instead of showing a size, while
        // RetainedSizeComparator treats a rank of 0 as size 0.
        if (rank <= 0) {
            return;
        }
        long size = heap.getRetainedSize(rank);
        String content = ValueFormatter2.formatSizeAdaptive(size);
        text.appendText(content);
    }
}
