/*
 * Renders one tree-table cell by hosting the component that the CellRenderer builds for the row's
 * element. getTableCellRendererComponent fills the shared cellData, swaps in the built component
 * and records its preferred size (and, while expandToFit is set, the column maximum). paint fills
 * the row colour and translates by computeLeft/computeTop before painting the child, whose size
 * doLayout sets from the same alignments. The preferred size from the last
 * getTableCellRendererComponent call drives layout and placement, so that call must come first for
 * each cell.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.support.UnexpectedValueException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JTable;

final class ColumnCellRenderer<T> extends AbstractCellRenderer<T> {
	@NotNull
	private final ActionGroup<T> table;

	@NotNull
	private Dimension preferredSize = new Dimension();

	public ColumnCellRenderer(
		@NotNull ActionGroup<T> table,
		@NotNull CellRenderer<? super T> renderer
	) {
		super(renderer);
		this.table = table;
	}

	// LAYOUT

	@Override
	public void doLayout() {
		if (getComponentCount() == 0) {
			return;
		}
		var ha = renderer.getHorizontalAlignment();
		var va = renderer.getVerticalAlignment();

		int width;
		if (ha == CellRenderer.HorizontalAlignment.FILL) {
			// FILL stretches the child to the cell width minus the left and right insets, never
			// below zero; other alignments keep the last preferred width.
			width = Math.max(getWidth() - CELL_INSETS.left - CELL_INSETS.right, 0);
		} else {
			width = preferredSize.width;
		}

		int height;
		if (va == CellRenderer.VerticalAlignment.CENTER) {
			var rowHeight = table.getRowHeight();

			var h1 = rowHeight - preferredSize.height;
			var bottom = (h1 / 2) + preferredSize.height;

			// With row height 20 and preferred height 12, h1 is 8, top 4, bottom 16 and height 12;
			// with preferred height 24, h1 is -4, top clamps to the top inset and bottom to 20, so
			// the child never exceeds the row.
			var top = Math.max(h1 / 2, CELL_INSETS.top);
			bottom = Math.min(bottom, rowHeight - CELL_INSETS.bottom);

			height = bottom - top;
		} else if (va == CellRenderer.VerticalAlignment.FILL) {
			height = Math.max(getHeight() - CELL_INSETS.top - CELL_INSETS.bottom, 0);
		} else {
			throw new UnexpectedValueException(va);
		}

		// The child sits at the origin; paint supplies the real offset through translate.
		getRendererComponent().setBounds(
			0,
			0,
			width,
			height
		);
	}

	@Override
	int computeLeft() {
		var ha = renderer.getHorizontalAlignment();

		int x;
		if (ha == CellRenderer.HorizontalAlignment.LEFT) {
			x = CELL_INSETS.left;
		} else if (ha == CellRenderer.HorizontalAlignment.RIGHT) {
			// right-align within the widest content of the column,
			// shifted by the part of the cell that exceeds that width
			x = getWidth();
			var r = getMaxWidth();

			var s = Math.max(0, x - r);

			// With cell width 200, maxWidth 150, preferred width 100 and side insets of 4, s is
			// 50, x is max(4, 46) = 46, then 96, so the content ends at 196, just inside the right
			// inset.
			x = Math.max(CELL_INSETS.left, r - preferredSize.width - CELL_INSETS.right);

			x += s;
		} else if (ha == CellRenderer.HorizontalAlignment.CENTER) {
			x = getWidth();
			// Half the free width, but never starting left of the left inset.
			x = Math.max(CELL_INSETS.left, (x - preferredSize.width) / 2);
		} else if (ha == CellRenderer.HorizontalAlignment.FILL) {
			x = CELL_INSETS.left;
		} else {
			throw new UnexpectedValueException(ha);
		}

		// offsetX shifts every alignment left by the same amount.
		return x - offsetX;
	}

	@Override
	int computeTop() {
		var va = renderer.getVerticalAlignment();

		int y;
		if (va == CellRenderer.VerticalAlignment.CENTER) {
			y = table.getRowHeight() - CELL_INSETS.top - CELL_INSETS.bottom;
			// Row height 20, preferred height 12 and zero top and bottom insets give (20 - 12) / 2
			// = 4; taller content clamps to the top inset.
			y = (y - preferredSize.height) / 2 + CELL_INSETS.top;
			y = Math.max(CELL_INSETS.top, y);

		} else if (va == CellRenderer.VerticalAlignment.FILL) {
			y = CELL_INSETS.top;
		} else {
			throw new UnexpectedValueException(va);
		}

		return y;
	}

	// DATA MODEL

	@NotNull
	private Component getRendererComponent() {
		return getComponent(0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Component getTableCellRendererComponent(
		JTable _t,
		Object value,
		boolean selected,
		boolean _focused,
		int row,
		int col
	) {
		// A null value drops the child, so doLayout returns early and only the background is
		// painted.
		if (value == null) {
			removeAll();
			return this;
		}

		// One renderer instance serves every cell, so cellData is reset and refilled on each call.
		cellData.reset();
		var searchTerm = table.getEventHandler().pattern;

		var element = (T) value;
		cellData.set(element, selected, row, searchTerm);
		cellData.column = table.getHoverValueAt(row, col);

		//------------------------------------------------------------------------------------------------------------
		// at this point, cellData should be filled out and not modified
		//------------------------------------------------------------------------------------------------------------

		var c = renderer.createComponent(cellData);

		// createComponent may hand back the same instance, which is then kept; otherwise the old
		// child is removed, so there is never more than one child.
		if (getComponentCount() == 1) {
			var c0 = getComponent(0);
			if (c0 != c) {
				removeAll();
			}
		}

		if (getComponentCount() == 0) {
			add(c);
		}

		// Read later by doLayout, computeLeft and computeTop; the width recorded for the column
		// includes both insets and is what RIGHT alignment aligns against.
		preferredSize = c.getPreferredSize();
		if (expandToFit) {
			updateMaxWidth(CELL_INSETS.left + preferredSize.width + CELL_INSETS.right);
		}

		return this;
	}

	@Override
	public void paint(Graphics g) {
		// fill colors
		var r = cellData;
		// The whole clip is filled with the colour for cellData's row and selection before the
		// content is drawn at the computed position.
		g.setColor(table.getRowColor(r.row, r.selected));

		var clip = g.getClipBounds();
		g.fillRect(clip.x, clip.y, clip.width, clip.height);

		// draw contents
		g.translate(computeLeft(), computeTop());
		super.paint(g);
	}
}
