/*
 * Base for tree-table cell editors that show a view built by the NodeView for the edited row
 * inside a JViewport, so the editor can be shifted horizontally in step with the cell. Each
 * getTableCellEditorComponent call unwraps the table value to an element, builds a fresh
 * EditorPanel around its view and colours the viewport for the row. The panel asks the subclass
 * for its preferred width through getEditorWidth, and setOffset moves the view along x. The value
 * handed back when editing ends is the NodeView key, not anything read from the view.
 */
package com.alvero.ae.tree;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellEditor;

abstract class ScrollingCellEditor<T> extends AbstractCellEditor implements TableCellEditor {
	protected final ActionGroup<T> table;
	protected final NodeView<T> columns;

	protected final JViewport viewport;

	ScrollingCellEditor(
		@NotNull ActionGroup<T> table,
		@NotNull NodeView<T> columns
	) {
		this.table = table;
		this.columns = columns;
		this.viewport = new JViewport();
	}

	protected abstract int getEditorWidth(ScrollingCellEditor<T>.EditorPanel panel);

	final void scrollViewportX(int x) {
		var p = viewport.getViewPosition();
		// An unchanged x skips setViewPosition entirely.
		if (p.x == x)
			return;

		p.x = x;
		viewport.setViewPosition(p);
	}

	/**
	 * Scrolls the editor by the width clipped off the cell, so it lines up with the scrolled label.
	 */
	final void setOffset(int offset) {
		scrollViewportX(offset);
	}

	@Override
	public Object getCellEditorValue() {
		return columns.getKey();
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public final Component getTableCellEditorComponent(
		JTable _t,
		Object _unknownKey,
		boolean _selected,
		int _row,
		int _col
	) {
		// the editor view is created anew on every call
		Preconditions2.requireNonNull(_unknownKey);

		// The table value is only a key; the data model turns it into the element, and both must
		// be non-null.
		Object element = table.getDataModel().unwrapElement(_unknownKey);

		Preconditions2.requireNonNull(element);

		// A new panel and view on every call, so nothing from an earlier edit is reused.
		viewport.setView(new EditorPanel(columns
			.createView((T) element))
		);

		viewport.setBackground(ThemeColors.tablePalette.getRowBackground(_row, _selected));
		return viewport;
	}

	// CLASSES

	/**
	 * Holds the editor component; its preferred width is chosen by the enclosing editor
	 */
	protected final class EditorPanel extends JPanel {
		/**
		 * Kept so getPreferredSize can reach the subclass width hook.
		 */
		final ScrollingCellEditor outerEditor;

		public EditorPanel(@NotNull JComponent c) {
			super(null);

			outerEditor = ScrollingCellEditor.this;
			add(c);
			setOpaque(false);
		}

		// WIDTH/HEIGHT

		@Override
		public Dimension getPreferredSize() {
			// Only the width is chosen by the editor; the preferred height is always 0.
			return new Dimension(outerEditor.getEditorWidth(this), 0);
		}

		// LAYOUT

		@Override
		public void doLayout() {
			// The single child fills the panel.
			getComponent(0)
				.setBounds(0, 0, getWidth(), getHeight());
		}
	}
}
