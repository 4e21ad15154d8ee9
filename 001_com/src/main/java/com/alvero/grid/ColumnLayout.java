package com.alvero.grid;

import com.alvero.annotations.NotNull;
import com.alvero.ui.RectangleBuilder;

import java.util.ArrayList;
import java.util.List;

public final class ColumnLayout {
	private final @NotNull ColumnGrid<?> container;
	/**
	 * For each cell, 'x' is a starting position, 'width' is the width of a column, 'height' is
	 * the height of the control.
	 * The cell has the same size as the corresponding column, but the rendered content
	 * might be smaller (depending on padding and alignment).
	 */
	private final @NotNull ArrayList<RectangleBuilder> cells = new ArrayList<>();

	public ColumnLayout(final @NotNull ColumnGrid<?> container) {
		this.container = container;
	}

	public @NotNull RectangleBuilder getColumnBounds(final int index) { return getCell(index); }

	public @NotNull RectangleBuilder getCell(final int index) {
		final RectangleBuilder result = cells.get(index);
		assert result != null;
		return result;
	}

	/**
	 * Cells are rebuilt on every layout. With no columns the list stays empty and getCell throws.
	 */
	public void doLayout() {
		cells.clear();
		final List<? extends RowListView<?>> columns = container.getColumns();

		final int numColumns = columns.size();
		if (numColumns == 0) return;

		for (int i = 0; i < numColumns; i++) cells.add(RectangleBuilder.create());

		// The value from getColumnWidth is used as the gap between adjacent columns.
		final int realGap = container.getColumnWidth();

		// First set fixed-width columns,
		// and compute the width left for the flexible columns.
		int width = container.getWidth() - realGap * (numColumns - 1);
		int flexCount = 0;

		for (int i = 0; i < numColumns; i++) {
			final RowListView<?> column = columns.get(i);
			// Indent 0 marks a fixed-width column. Columns with a positive indent are flexible.
			if (column.getIndent() == 0) {
				final int columnWidth = computeWidth(column);
				getCell(i).width = columnWidth;
				width -= columnWidth;
			} else {
				flexCount++;
			}
		}

		// Fill the available place. Without flexible columns, all columns share it.
		if (flexCount == 0) flexCount = numColumns;
		// With no flexible columns, the leftover width is added equally on top of every fixed
		// width.
		final boolean stretchAll = flexCount == numColumns;

		for (int i = 0; i < numColumns; i++) {
			final RowListView<?> column = columns.get(i);
			// For example, container 500, 3 columns, gap 10 and one fixed column of 100 leave 380,
			// giving each flexible column 190. The division remainder is left unused. The share is
			// negative when fixed widths exceed the space.
			if (stretchAll || column.getIndent() > 0) getCell(i).width += width / flexCount;
		}

		// At this point, all widths are known.
		// Set x-coordinates of columns and calculate the actual content bounds
		int sumWidth = 0;
		int containerHeight = container.getHeight();

		for (int i = 0; i < numColumns; i++) {
			final RowListView<?> column = columns.get(i);
			final RectangleBuilder rectangle = getCell(i).withX(sumWidth).withHeight(containerHeight);

			final CellPadding padding = column.getCellPadding();
			final ViewLayout gravity = column.getAlignment();

			column.setVisibleArea(rectangle);

			// Becomes negative when the padding is wider than the cell.
			final int naturalWidth = rectangle.width - padding.getLeft() - padding.getRight();
			final int actualWidth =
				gravity.isFilled() ?
					naturalWidth :
					Math.min(naturalWidth, column.getPreferredWidth());

			// Every alignment except right starts at the left padding.
			final int x = !gravity.isRight() ?
				rectangle.x + padding.getLeft() :
				rectangle.x + rectangle.width - padding.getRight() - actualWidth;

			column.getViewport().setBounds(x, rectangle.y, actualWidth, rectangle.height);

			// Next column starting offset = current-column size + gap between columns.
			sumWidth += rectangle.width + realGap;
		}
	}

	private int computeWidth(final @NotNull RowListView<?> column) {
		if (container.getResizeMode() == WidthMode.USER) {
			return column.getViewWidth();
		} else {
			final int width = column.getPreferredWidth();
			final int headerWidth = computePreferredWidth(column);
			final CellPadding padding = column.getCellPadding();
			// AUTO mode uses the larger of content and header width, plus padding, capped by the
			// column's width limit.
			return Math.min(
				column.getWidthLimit().getAsInt(),
				Integer.max(width, headerWidth) + padding.getLeft() + padding.getRight()
			);
		}
	}

	private int computePreferredWidth(final @NotNull RowListView<?> column) {
		final RowHeader selectionModel = column.getSelectionModel();

		// The header is ignored when the column has none or is sized compactly.
		return selectionModel == null ?
			0 :
			column.getSizeStrategy().isCompact() ?
				0 :
				selectionModel.getPreferredSize().width;
	}
}
