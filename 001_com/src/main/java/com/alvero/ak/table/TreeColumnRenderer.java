/*
 * Renders the tree column of a DataView by painting the view's single JTree, shifted so that only
 * the row being rendered shows in the cell. getTableCellRendererComponent stores the row's
 * element, selection, row index and matcher in the state field, records the tree's preferred size
 * and may grow the width hint. doLayout then sizes the tree to that size. paint fills the areas
 * left and right of the tree with the row color and translates the graphics before the superclass
 * paints the tree. The inner TreeNodeRenderer builds each node's component from options, reusing
 * the cell's state for the node being rendered.
 */
package com.alvero.ak.table;

import com.alvero.ak.table.ColumnDefinition.HorizontalAlignment;
import com.alvero.util2.Checks;
import com.alvero.util2.UnsupportedOsException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.regex.Matcher;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

import org.jetbrains.annotations.NotNull;

final class TreeColumnRenderer<T> extends ColumnRenderer<T> {
    @NotNull
    private final JTree tree;
    @NotNull
    private final DataView<T> table;
    /**
     * Scratch state for tree nodes other than the one being rendered as the table cell;
     * TreeNodeRenderer sets only its value, so one object serves every such node.
     */
    @NotNull
    private final CellState<T> renderRow = new CellState<T>();
    /**
     * Tree size taken on each getTableCellRendererComponent call and used by doLayout to size the
     * tree.
     */
    @NotNull
    private Dimension preferredSize = new Dimension();

    public TreeColumnRenderer(@NotNull DataView<T> table, @NotNull ColumnDefinition<? super T> valueRenderer) {
        super(checkArguments(table, valueRenderer));
        this.table = table;
        tree = table.getTree();
        // The tree becomes a child of this renderer, so super.paint draws it, and its nodes are
        // rendered through options.
        tree.setCellRenderer(new TreeNodeRenderer());
        add(tree);
    }

    @NotNull
    private static <T> ColumnDefinition<? super T> checkArguments(DataView<T> table,
            ColumnDefinition<? super T> valueRenderer) {
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (valueRenderer == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        return valueRenderer;
    }

    /**
     * Only left alignment is handled: the offset is the left padding minus offsetX, e.g. padding 4
     * and offsetX 0 give 4; any other alignment throws UnsupportedOsException.
     */
    private int computeLeftOffset() {
        HorizontalAlignment alignment = this.options.getHorizontalAlignment();
        if (alignment == HorizontalAlignment.LEFT) {
            return this.padding.left - this.offsetX;
        }
        throw new UnsupportedOsException(alignment);
    }

    @Override
    int getTopOffset() {
        return 0;
    }

    @Override
    int getLeftOffset() {
        int rowIndex = state.rowIndex;
        if (rowIndex == -1) {
            Checks.assertionFailed();
        }
        // The row's x already includes the tree's indentation for the node's depth, so x 20 plus
        // offset 4 gives 24.
        Rectangle treeRowBounds = tree.getRowBounds(rowIndex);
        if (treeRowBounds == null) {
            Checks.assertionFailed();
        }
        int x = treeRowBounds.x;
        return x + computeLeftOffset();
    }

    @Override
    public void paint(Graphics g) {
        Rectangle clipBounds = g.getClipBounds();
        int offsetX = computeLeftOffset();
        CellState<T> state2 = this.state;
        Color rowColor = table.getRowColor(state2.rowIndex, state2.selected);
        g.setColor(rowColor);

        // Paints the left padding strip the clip overlaps; offset 4 with clip x 0 and width 100
        // fills a 4-pixel strip.
        if (offsetX > 0) {
            if (clipBounds.x <= offsetX) {
                int width = Math.min(clipBounds.width, offsetX - clipBounds.x);
                g.fillRect(clipBounds.x, clipBounds.y, width, clipBounds.height);
            }
        }
        int lastVisibleX = getWidth() - 1;
        int treeRight = offsetX + tree.getWidth();
        // When the tree ends before both the last pixel and the clip's right edge, the rest is
        // filled with the row color; width 200, tree end 150 and clip 0..200 fill x 150, width 50.
        if (treeRight <= lastVisibleX && treeRight <= clipBounds.x + clipBounds.width) {
            g.fillRect(Math.max(clipBounds.x, treeRight),
                    0,
                    Math.min(clipBounds.width, clipBounds.x + clipBounds.width - treeRight),
                    getHeight());
        }

        // Shifts up by the row's position so the rendered row lands at y 0: row 3 with row height
        // 16 moves up 48 pixels; the tree background is set to the row color so its unpainted
        // parts match.
        g.translate(computeLeftOffset(), -state2.rowIndex * tree.getRowHeight());
        tree.setBackground(rowColor);
        super.paint(g);
    }

    @Override
    public void doLayout() {
        // Places the tree at the origin with the size recorded in getTableCellRendererComponent;
        // the translate in paint moves it into place.
        tree.setBounds(0, 0, preferredSize.width, preferredSize.height);
    }

    private final class TreeNodeRenderer implements TreeCellRenderer {
        private final ElementTree<T> nodeModel;
        @NotNull
        private final JComponent placeholder;

        public TreeNodeRenderer() {
            nodeModel = table.getTreeModel();
            placeholder = new JComponent() {
                @Override
                public String toString() {
                    return getClass().getName() + "@"+Integer.toHexString(hashCode()) + "{" + paramString()+"}\n" +
                            "  myRenderer=" + options;
                }
            };
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            T element = nodeModel.unwrapElement(value);
            // Values that unwrap to no element get an empty placeholder component instead of a
            // rendered cell.
            if (element == null) {
                return placeholder;
            }
            CellState<T> row2;
            // Identity check: the node being rendered as the table cell reuses the full state with
            // selection, row and matcher, while every other node gets renderRow with only its
            // value set.
            if (value == state.value) {
                row2 = state;
            } else {
                row2 = renderRow;
                row2.value = castElement(value);
            }
            return options.createComponent(row2);
        }
    }

    @NotNull
    private T castElement(@NotNull Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return (T) value;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // A null value returns this renderer with the previous state left untouched.
        if (value == null) {
            return this;
        }
        // Reset first so no field from the previously rendered cell carries over.
        state.reset();
        Matcher matcher = this.table.getKeyboardController().matcher;
        state.set(castElement(value), isSelected, row, matcher);
        state.columnIndex = this.table.getHoverIndex(row, column);
        preferredSize = tree.getPreferredSize();
        // With autoWidth the hint grows to padding plus tree width, e.g. 4 + 120 + 4 = 128.
        if (autoWidth) {
            int preferredWidth = padding.left + preferredSize.width + padding.right;
            growWidthHint(preferredWidth);
        }
        return this;
    }
}
