/*
 * Static helpers for the tree. Two InternPools hold per-component marks (no-interaction and
 * pass-through), which TreeController checks in its mouse and wheel handling. Other helpers set a
 * default selection, scroll the first selected row into view with a margin, count rows per page,
 * and copy a model while mapping its selection onto the copy.
 */
package com.alvero.tree.model;

import com.alvero.tree.selection.SelectionMapper;
import com.alvero.ui.InternPool;

import java.awt.Component;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class TreeUtil {
    private static final @NotNull InternPool<Boolean> noInteractionMarks = new InternPool<>();
    private static final @NotNull InternPool<Boolean> passThroughMarks = new InternPool<>();

    public static boolean isInteractive(@NotNull Component c) {
        // Unmarked components count as interactive; only an explicit TRUE mark turns that off.
        return noInteractionMarks.getValue(c) != Boolean.TRUE;
    }

    public static void markNoInteraction(@NotNull JComponent c) {
        noInteractionMarks.setValue(c, Boolean.TRUE);
    }

    public static boolean isPassThrough(@NotNull Component c) {
        return passThroughMarks.getValue(c) == Boolean.TRUE;
    }

    public static void markPassThrough(@NotNull JComponent c) {
        passThroughMarks.setValue(c, Boolean.TRUE);
    }

    public static <T> void ensureSelection(@NotNull FilteredTreeModel<T> model) {
        var state = model.getState();
        if (state.isEmpty() && !model.isEmpty()) {
            // Selects the first row only when nothing is selected and the model has rows.
            model.setState(EntryList.<T>create().add(model.getRow(0)));
        }
    }

    public static void scrollToSelection(@NotNull TreeController<?> controller) {
        var treeView = controller.getTable();
        var state = treeView.getModel().getState();
        if (state.isEmpty()) return;

        var scrollPos = treeView.getVisibleRect();
        var rowHeight = treeView.getRowHeight();
        var visibleRowCount = scrollPos.height / rowHeight;
        // Keeps context rows around the selection: a two-row margin when 5 or more rows fit, one
        // row when 3 or 4 fit, none otherwise.
        var margin = visibleRowCount >= 5 ? rowHeight * 2 : visibleRowCount >= 3 ? rowHeight : 0;
        var pos = state.first();
        var r = treeView.rowBounds(pos.getIndex());
        var oy = r.y - margin;
        var oy2 = r.y + r.height + margin;
        // Scrolls the least needed. With 20 px rows, a 200 px view at y 0 (margin 40) and the row
        // at y 300, oy2 is 360, so y becomes 160. A row already inside the margins leaves y
        // unchanged.
        scrollPos.y = Math.min(scrollPos.y, oy);
        scrollPos.y = Math.max(scrollPos.y, oy2 - scrollPos.height);
        controller.scrollTo(scrollPos.y);
    }

    public static int getPageSize(@NotNull NodeTree<?> treeView) { return getRowsPerPage(treeView); }

    public static int getRowsPerPage(@NotNull NodeTree<?> treeView) {
        return treeView.getVisibleRect().height / treeView.getRowHeight();
    }

    public static <T> @NotNull FilteredTreeModel<T> cloneSelection(@NotNull FilteredTreeModel<T> model) {
        var newModel = model.deepCopy().ensureLoaded();
        new SelectionMapper<>(model, newModel, SelectionMapper.MatchMode.EQUALS).mapSelection();
        return newModel;
    }
}
