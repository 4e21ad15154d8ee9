/*
 * Lays out a TableScrollPane from top to bottom: column header, main viewport with the vertical
 * scrollbar on its right, an optional overlay panel, a strip of per-column scrollbars, then the
 * horizontal scrollbar. LayoutState decides which scrollbars are needed from the space left after
 * insets, header and overlay. Each time it adds a bar, it shrinks the available area by that bar's
 * size and checks again. layoutContainer then turns those flags into bounds and visibility. The
 * overlay follows the tree header's clip bounds horizontally, and the column strip is shown only
 * when some column is narrower than the width the table reports for it.
 */
package com.alvero.ae.tree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.ScrollPaneLayout;
import javax.swing.table.TableColumn;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

final class TreeTableLayout
extends ScrollPaneLayout
{

    @NotNull
    private final ActionGroup<?> table;


    public TreeTableLayout(@NotNull final ActionGroup<?> table)
    {
        this.table = table;
    }


    @Override
    public void layoutContainer(Container container)
    {
        Preconditions2.requireNonNull(viewport);

        final Component view = Preconditions2.requireNonNull(viewport.getView());

        // The container must be a TableScrollPane; any other container fails this cast.
        final TableScrollPane jtablescrl = (TableScrollPane) container;
        final Dimension dimension = jtablescrl.getSize();
        final Insets insets = jtablescrl.getInsets();

        // dimension becomes the space for the main viewport before scrollbars: pane size minus
        // insets, then minus the header and overlay heights below.
        dimension.width -= insets.left + insets.right;
        dimension.height -= insets.top + insets.bottom;

        int column_head_height = 0;

        if (colHead != null && colHead.isVisible())
        {
            //noinspection ConstantConditions
            column_head_height = colHead.getPreferredSize().height;
        }

        dimension.height -= column_head_height;

        final JComponent header_panel = jtablescrl.getOverlay();

        int header_panel_height = 0;

        if (header_panel  != null && header_panel.isVisible())
        {
            header_panel_height = header_panel.getPreferredSize().height;
        }

        dimension.height -= header_panel_height;

        final JScrollBar vbar = jtablescrl.getVerticalScrollBar();
        final Dimension scrldim = vbar.getPreferredSize();
        final JScrollBar hbar = jtablescrl.getHorizontalScrollBar();
        final int scrollBarHeight = hbar.getPreferredSize().height;
        int top = insets.top;
        // Decides which scrollbars and column strips are needed from that space and the view's
        // preferred size.
        final LayoutState state = new LayoutState(dimension, view.getPreferredSize(), scrollBarHeight, scrldim.width);

        final int w2 = state.verticalScrollNeeded ? scrldim.width : 0;
        // The viewport width leaves room for the vertical bar only when that bar is shown.
        final int w1 = jtablescrl.getWidth() - insets.left - w2 - insets.right;
        final int column_scroll_bars_height = jtablescrl.viewport.getPreferredSize().height;
        // Example: height 500, no insets, header 20, no overlay, horizontal bar 15 and a column
        // strip 15 give 450.
        final int mainTableHeight = jtablescrl.getHeight() - insets.top - column_head_height - header_panel_height -
                (state.horizontalScrollNeeded ? scrollBarHeight : 0) - (state.anyColumnShrinks() ? column_scroll_bars_height : 0) - insets.bottom;

        if (colHead != null && colHead.isVisible())
        {
            //noinspection ConstantConditions
            colHead.setBounds(insets.left, top, w1, column_head_height);

            top += column_head_height;
        }

        viewport.setBounds(insets.left, top, w1, mainTableHeight);

        final Insets insets1 = vbar.getInsets();

        vbar.setVisible(state.verticalScrollNeeded);

        if (state.verticalScrollNeeded)
        {
            // The bar extends up by its top inset, and down by its bottom inset only when the
            // column strip sits below it.
            vbar.setBounds(insets.left + w1, top - insets1.top, w2, mainTableHeight + insets1.top + (state.anyColumnShrinks() ? insets1.bottom : 0));
        }

        top += mainTableHeight;


        if (header_panel != null && header_panel.isVisible())
        {
            ActionGroup<?> tmp_table = table;


            Rectangle clip_bounds = tmp_table.getTreeHeader().getClipBounds();

            // The overlay goes under the viewport with the x offset and width of the tree header's
            // clip bounds, not the full pane width.
            header_panel.setBounds(insets.left + clip_bounds.x, top, clip_bounds.width, header_panel_height);

            top += header_panel_height;
        }

        // The column strip is positioned on every layout but shown only when some column shrinks;
        // each column's bar visibility follows its flag.
        jtablescrl.viewport.setVisible(state.anyColumnShrinks());
        jtablescrl.viewport.setBounds(insets.left, top, w1, column_scroll_bars_height);

        for (int i = state.columnShrinks.length - 1; i >= 0; i--)
        {
            jtablescrl.columnScrollBars.setColumnVisible(i, state.columnShrinks[i]);
        }

        jtablescrl.columnScrollBars.doLayout();

        if (state.anyColumnShrinks())
        {
            top += column_scroll_bars_height;
        }

        hbar.setVisible(state.horizontalScrollNeeded);

        if (state.horizontalScrollNeeded)
        {
            hbar.setBounds(insets.left, top, w1, scrollBarHeight);
        }
    }


    private final class LayoutState
    {


        public boolean verticalScrollNeeded;


        public boolean horizontalScrollNeeded;
        @NotNull
        public final boolean [] columnShrinks;

        final TreeTableLayout owner;


        public LayoutState(final Dimension paneSize, final Dimension preferredSize, final int scrollBarHeight, final int scrollBarWidth)
        {
            super();

            this.owner = TreeTableLayout.this;


            // One flag per column definition; computeScrollbars runs in the constructor, so the
            // flags and scrollbar decisions are set before layoutContainer reads them.
            this.columnShrinks = new boolean[owner.table.getColumnDefs().size()];

            computeScrollbars(paneSize, preferredSize, scrollBarHeight, scrollBarWidth);
        }


        private boolean updateColumnShrinks()
        {
            boolean result = false;

            final ColumnSet columns = this.owner.table.getColumnDefs();

            for (int i = this.columnShrinks.length - 1; i >= 0; i--)
            {
                final TableColumn column = columns.get(i).tableColumn;

                // A column needs its own scrollbar when it is shown, has a TableColumn, and that
                // column is narrower than the width getColumnWidthAt reports.
                final boolean has_hscroller = this.owner.table.isColumnShown(i) && column != null && (column.getWidth() < this.owner.table.getColumnWidthAt(i));

                // Stores each flag and ORs it into the result, so true means at least one column
                // shrinks.
                result |= this.columnShrinks[i] = has_hscroller;
            }

            return result;
        }


        private boolean anyColumnShrinks()
        {
            for (int index = this.columnShrinks.length - 1; index >= 0; index--)
            {
                if (this.columnShrinks[index])
                {
                    return true;
                }
            }

            return false;
        }


        /**
         * Invocation will configure presence or absence of scroll-bars, both horizontal and vertical.
         * @param paneSize Size of scroll pane.
         * @param preferredSize Preferred size of viewport's view.
         * @param hSBHeight Scroll-bar height.
         * @param vSBWidth Scroll-bar width.
         */
        private void computeScrollbars(
            final Dimension paneSize,
            final Dimension preferredSize,
            final int hSBHeight,
            final int vSBWidth
        ) {
            // Example: pane 400x300, view 600x500, auto-resize off. The horizontal flag is set and
            // the check repeats with the height reduced by the bar height. The vertical flag then
            // forces another pass with the width reduced by the bar width. Each flag is set at
            // most once, which ends the recursion.
            if ((paneSize.width < preferredSize.width) && (!this.horizontalScrollNeeded) && (this.owner.table.getAutoResizeMode() == ActionGroup.AUTO_RESIZE_OFF))
            {
                this.horizontalScrollNeeded = true;

                computeScrollbars(new Dimension(paneSize.width, paneSize.height - hSBHeight), preferredSize, hSBHeight, vSBWidth);
            }

            if ((paneSize.height < preferredSize.height) && (!this.verticalScrollNeeded))
            {
                this.verticalScrollNeeded = true;

                computeScrollbars(new Dimension(paneSize.width - vSBWidth, paneSize.height), preferredSize, hSBHeight, vSBWidth);
            }

            // Column flags are computed once; if any column shrinks, the height is reduced by the
            // scrollbar height for the strip and the checks run again.
            if (!anyColumnShrinks())
            {
                if (updateColumnShrinks())
                {
                    computeScrollbars(new Dimension(paneSize.width, paneSize.height - hSBHeight), preferredSize, hSBHeight, vSBWidth);
                }
            }
        }
    }

}
