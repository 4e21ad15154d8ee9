/*
 * Scrolling cell editor whose panel is exactly as wide as its table column, read from the table
 * each time preferred size is asked.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;

final class ColumnCellEditor<T> extends ScrollingCellEditor<T> {
	private final int columnIndex;

	ColumnCellEditor(
		@NotNull ActionGroup<T> table,
		@NotNull NodeView<T> columns,
		int columnIndex
	) {
		super(table, columns);

		this.columnIndex = columnIndex;
	}

	@Override
	protected int getEditorWidth(EditorPanel panel) {
		return table.getColumnWidthAt(columnIndex);
	}
}
