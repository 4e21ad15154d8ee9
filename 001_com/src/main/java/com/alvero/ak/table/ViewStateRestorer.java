/*
 * Captures a DataView's expanded nodes, optionally its sort column and order, and the scroll
 * position of the sorted column's scroll bar when the restorer is created, and reapplies them in
 * restoreState. Expansion is kept as keys from ElementTree.checkElement rather than tree paths,
 * and these keys are matched against the elements present at restore time. The sort column is
 * remembered by name and looked up again by name. restoreState runs its work between beginSuspend
 * and endSuspend.
 */
package com.alvero.ak.table;

import com.alvero.ae.tree.SortOrder;
import com.alvero.util2.MathUtils;
import com.alvero.util2.ThreadAsserts;

import java.util.HashSet;

import javax.swing.BoundedRangeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ViewStateRestorer<T> {
    @NotNull
    private final DataView<T> table;
    /**
     * -1 means nothing was saved, because there was no scroll pane or no sorted column.
     */
    final int savedScroll;
    @NotNull
    final HashSet<Object> expandedKeys;
    @NotNull
    private final SortOrder sortOrder;
    @Nullable
    private final String sortColumnName;
    private final boolean restoreSort;

    public ViewStateRestorer(@NotNull DataView<T> table, boolean restoreSort) {
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.table = table;
        TableScrollPane table3 = table.getTreeScrollPane();
        if (table3 != null) {
            int columnIndex = table.getSortedColumnIndex();
            if (columnIndex >= 0) {
                BoundedRangeModel model = table3.getScrollBarForColumn(columnIndex).getModel();
                savedScroll = model.getValue();
            } else {
                savedScroll = -1;
            }
        } else {
            savedScroll = -1;
        }
        expandedKeys = collectExpandedKeys();
        this.restoreSort = restoreSort;
        TreeTableColumns<T> columns = table.getColumns();
        if (restoreSort) {
            // The name is kept only when the index from getLeadingColumnCount lies within the
            // column list; otherwise it is null and restoreState later applies the default sort.
            int columnIndex = table.getLeadingColumnCount();
            sortColumnName = columnIndex >= 0 && columnIndex < columns.getColumnCount() ?
                    columns.getColumn(columnIndex).name : null;
            sortOrder = table.getSortOf(columnIndex);
        } else {
            sortColumnName = null;
            sortOrder = SortOrder.UNSORTED;
        }
    }

    public void restoreState() {
        table.beginSuspend();
        try {
            // restore expand state
            expandKeys(expandedKeys);

            // restore sort
            if (restoreSort) {
                int oldColumnIndex = -1;
                if (sortColumnName != null) {
                    for (final Column<?> column : table.getColumnList()) {
                        if (sortColumnName.equals(column.name)) {
                            oldColumnIndex = column.getIndex();
                            break;
                        }
                    }
                }
                // A column matched by name is sorted with the saved order; if no column has that
                // name any more, the default sort applies.
                if (oldColumnIndex != -1) {
                    table.sortByColumn(oldColumnIndex, sortOrder);
                } else {
                    table.applyDefaultSort();
                }
            }

            TableScrollPane table2 = table.getTreeScrollPane();
            if (table2 != null && savedScroll != -1) {
                BoundedRangeModel model = table2.getScrollBarForColumn(table.getSortedColumnIndex()).getModel();
                int _scroll = savedScroll;
                // Clamps so the saved position does not pass the end: value 900, extent 200 and
                // maximum 1000 become 800.
                if (_scroll + model.getExtent() >= model.getMaximum()) {
                    _scroll = model.getMaximum() - model.getExtent();
                }
                model.setValue(_scroll);
            } else {
                MathUtils.noOp();
            }
        } finally {
            table.endSuspend();
        }
    }

    private void collectKeys(@NotNull HashSet<Object> expandedKeys, @NotNull T element) {
        if (expandedKeys == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (element == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        ElementTree<T> model = table.getTreeModel();
        TreePath treePath = model.getPath(element);
        // A collapsed node ends the walk, so neither it nor any descendant is recorded, even one
        // that was expanded.
        if (!table.isPathExpanded(treePath)) {
            return;
        }
        expandedKeys.add(model.checkElement(element));
        model.collectNodes(expandedKeys, element);
        for (Object n : model.getChildren(element)) {
            collectKeys(expandedKeys, (T) n);
        }
    }

    @NotNull
    private HashSet<Object> collectExpandedKeys() {
        ThreadAsserts.assertOnEdtUnlessAllowed();

        HashSet<Object> expandedKeys = new HashSet<Object>();
        // Starts at the root's children, so the root itself is never recorded.
        for (Object child : table.getTreeModel().getRootChildren()) {
            collectKeys(expandedKeys, (T) child);
        }
        return expandedKeys;
    }

    private void expandKeys(@NotNull HashSet<Object> expandedKeys) {
        if (expandedKeys == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        ThreadAsserts.assertOnEdtUnlessAllowed();
        // All expandPath calls run inside one batch, and the finally block ends the batch even
        // when expanding throws.
        table.beginBatch();
        try {
            // The walk starts from null, which stands for the root: its path is expanded and its
            // children tested.
            expand(expandedKeys, null);
        } finally {
            table.endBatch();
        }
    }

    private void expand(HashSet<Object> expandedKeys, T element) {
        ElementTree<T> model = table.getTreeModel();
        TreePath treePath = model.getPath(element);
        // Each node is expanded before its children are checked, so a child is expanded only under
        // an expanded parent; children whose key is absent are left as they are.
        table.getTree().expandPath(treePath);
        for (Object n : model.getChildren(element)) {
            T child = (T) n;
            if (expandedKeys.contains(model.checkElement(child))) {
                expand(expandedKeys, child);
            }
        }
    }
}
