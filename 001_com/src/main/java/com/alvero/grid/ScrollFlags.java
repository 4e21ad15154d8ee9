/*
 * Static helpers for scrolling and selection in a ColumnGrid. Per-component flags mark a component
 * as excluded from scrolling or as pinned, one helper selects the first row when nothing is
 * selected, another scrolls the first selected row into view, and another copies a table. The
 * flags live in ComponentProperty maps keyed by component and are only set to TRUE here; no method
 * here clears them.
 */
package com.alvero.grid;

import com.alvero.annotations.NotNull;
import com.alvero.ae.tree.marking.Remapper;
import com.alvero.ui.ComponentProperty;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JComponent;

public final class ScrollFlags {
	private static final @NotNull ComponentProperty<Boolean> scrollSuppressed = new ComponentProperty<>();

	public static boolean isScrollAllowed(final @NotNull Component component) {
		// Comparing with Boolean.TRUE treats an unset flag as false, so a component allows
		// scrolling and is not pinned by default.
		return scrollSuppressed.peek(component) != Boolean.TRUE;
	}

	public static void suppressScroll(final @NotNull JComponent component) {
		scrollSuppressed.set(component, Boolean.TRUE);
	}

	private static final @NotNull ComponentProperty<Boolean> scrollPinned = new ComponentProperty<>();

	public static boolean isScrollPinned(final @NotNull Component component) {
		return scrollPinned.peek(component) == Boolean.TRUE;
	}

	public static void pinScroll(final @NotNull JComponent component) {
		scrollPinned.set(component, Boolean.TRUE);
	}

	public static <T> void alignToRow(final @NotNull AsyncTreeTable<T> node) {
		// Only an empty selection on a non-empty table is replaced, by a new selection holding row
		// 0.
		if (node.getState().isEmpty() && !node.isEmpty()) {
			final Node<T> firstRow = node.getRow(0);
			node.setState(Selection.create().add(firstRow));
		}
	}

	public static void scrollToRow(final @NotNull ScrollLayer<?> scrollLayer) {
		final ColumnGrid<?> grid = scrollLayer.getModel();

		final Selection state = grid.getModel().getState();
		if (state.isEmpty()) return;

		final Rectangle view = grid.getVisibleRect();
		final int itemHeight = grid.getRowHeight();
		// Example: a 200-high view with 20-high rows gives range 10 and padding 40, two rows above
		// and below; a 70-high view gives range 3 and one row of padding.
		final int range = view.height / itemHeight;
		// Keep some rows of context around the selected row when the view is tall enough
		final int padding =
			(range >= 5) ? 2 * itemHeight :
			(range >= 3) ? itemHeight :
			0;

		final Rectangle itemBounds = grid.rowBounds(state.getFirst().getIndex());
		final int minVisibleY = itemBounds.y - padding;
		final int maxVisibleY = itemBounds.y + itemBounds.height + padding;
		// The top is first moved up to show the padded row start, then moved down to show its
		// padded end. With the view at y 0 and height 200, and the row at y 400 and height 20 with
		// padding 40, view.y ends at 460 - 200 = 260. If the padded row is taller than the view,
		// the second step wins.
		view.y = Math.min(view.y, minVisibleY);
		view.y = Math.max(view.y, maxVisibleY - view.height);
		scrollLayer.scrollTo(view.y);
	}

	public static int visibleRowCount(final @NotNull ColumnGrid<?> grid) {
		// Integer division counts only the rows that fit completely in the visible height.
		return grid.getVisibleRect().height / grid.getRowHeight();
	}

	public static @NotNull <T> AsyncTreeTable<T> copyNode(final @NotNull AsyncTreeTable<T> node) {
		// The snapshot is built first, and Remapper then runs between the original and the copy,
		// matching nodes in EQUALS mode.
		final AsyncTreeTable<T> result = node.snapshot().build();
		new Remapper<>(node, result, Remapper.MatchMode.EQUALS).remap();
		return result;
	}

	// The same helpers under the names that the row commands and the marking helpers use.
	public static @NotNull <T> AsyncTreeTable<T> copy(final @NotNull AsyncTreeTable<T> node) { return copyNode(node); }
	public static void scrollToSelection(final @NotNull ScrollLayer<?> scrollLayer) { scrollToRow(scrollLayer); }
	public static int pageSize(final @NotNull ColumnGrid<?> grid) { return visibleRowCount(grid); }
}
