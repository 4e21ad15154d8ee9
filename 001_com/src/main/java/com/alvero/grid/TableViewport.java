/*
 * JViewport that accepts only a ColumnGrid as its view. On every scroll it first lays out the
 * grid's columns for the rectangle at the new position, then moves there and repaints that
 * rectangle.
 */
package com.alvero.grid;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JViewport;

import static com.alvero.annotations.Preconditions2.requireNonNull;

public final class TableViewport extends JViewport {
	private @Nullable ColumnGrid<?> tableView;

	public @NotNull ColumnGrid<?> getTableView() {
		final ColumnGrid<?> result = requireNonNull(tableView);
		assert result != null;
		return result;
	}

	public void setTableView(final @NotNull ColumnGrid<?> tableView) {
		this.tableView = tableView;
		super.setView(tableView);
	}

	@SuppressWarnings("UseOfConcreteClass")
	@Override
	public void setView(final Component view) {
		// Views passed through the standard setView are cast, so a view that is not a ColumnGrid
		// throws ClassCastException.
		setTableView((ColumnGrid<?>) view);
	}

	@Override
	public void setViewPosition(final Point requestedPosition) {
		final Rectangle changeRectangle = new Rectangle(
			requestedPosition.x, requestedPosition.y, getWidth(), getHeight()
		);
		final ColumnGrid<?> tableView = getTableView();
		// Columns are laid out for the target rectangle before the position changes, so the
		// repaint of that same rectangle uses the new column bounds.
		tableView.layoutColumns(changeRectangle);
		super.setViewPosition(requestedPosition);
		repaint(changeRectangle);
	}
}
