/*
 * Scrolling cell editor whose panel is as wide as its editor view prefers, so it can be wider or
 * narrower than the column.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;

final class ColumnWidthCellEditor<T> extends ScrollingCellEditor<T> {
	ColumnWidthCellEditor(
		@NotNull ActionGroup<T> table,
		@NotNull NodeView<T> columns
	) {
		super(table, columns);
	}

	@Override
	protected int getEditorWidth(EditorPanel panel) {
		return panel.getComponent(0).getPreferredSize().width;
	}
}
