package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Utils;

import java.util.HashSet;

import javax.swing.BoundedRangeModel;
import javax.swing.JTree;

/**
 * Snapshots scroll, expansion and sort before a rebuild and reapplies them afterwards.
 */
final class TreeStateRestorer<T> {
    @NotNull
    private final ActionGroup<T> tree;

    // scroll position
    final int savedScrollValue;

    // which items are expanded
    @NotNull
    final HashSet<Object> expandedPaths;

    // selected column and direction
    @NotNull
    private final SortOrder sortOrder;
    /** Name of TreeColumn.name. */
    @Nullable2
    private final String selectedKey;
    private final boolean restoreSort;


    /**
     * Snapshots the current state of the tree.
     */
    public TreeStateRestorer(@NotNull ActionGroup<T> tree, boolean restoreSort) {
        this.tree = tree;

        // Remember the scroll bar position if we have a scroll.
        TableScrollPane scroll = tree.getScrollPane();
        if (scroll != null) {
            int col = tree.getSortColumnIndex();
            // -1 means "no scroll to restore", both when there is no scroll pane and when no
            // column is sorted.
            savedScrollValue = col >= 0 ? scroll.getColumnScrollBar(col).getModel().getValue() : -1;
        } else
            savedScrollValue = -1;

        expandedPaths = snapshotExpandedPaths();

        this.restoreSort = restoreSort;
        ColumnSet columns = tree.getColumnDefs();
        if (restoreSort) {
            int sortPosition = tree.getHeaderLevel();
            // The sort column is stored by name, so the match survives columns changing position;
            // an out-of-range position stores null.
            selectedKey = sortPosition >= 0 && sortPosition < columns.size() ? columns.get(sortPosition).name : null;
            sortOrder = tree.getSortOrder(sortPosition);
        } else {
            selectedKey = null;
            sortOrder = SortOrder.UNSORTED;
        }
    }

    /**
     * Restores the snapshotted state after the tree has been rebuilt.
     */
    public void restore() {
        // Expansion, sorting and scrolling all run between suspend and resume; the finally always
        // resumes.
        tree.suspend();
        try {
            // Expand all old expanded.
            expandPaths(expandedPaths);

            if (restoreSort) {
                int sortPosition = -1;
                if (selectedKey != null) {
                    for (TreeColumn c : tree.getColumnDefList()) {
                        if (selectedKey.equals(c.name)) {
                            sortPosition = c.getSortPosition();
                            break;
                        }
                    }
                }
                // If not found then revert to the default sort
                if (sortPosition != -1) {
                    // Applies the position the named column has after the rebuild, not the old
                    // index.
                    tree.setColumnSort(sortPosition, sortOrder);
                } else {
                    tree.applyDefaultSort();
                }
            }

            // Scroll back to the same position.
            TableScrollPane scroll = tree.getScrollPane();
            if (scroll != null && savedScrollValue != -1) {
                int col = tree.getSortColumnIndex();
                BoundedRangeModel m = scroll.getColumnScrollBar(col).getModel();
                // Keep the restored value within the scrollable range.
                int value     = savedScrollValue;
                int modelSize = m.getExtent();
                int maxValue  = m.getMaximum();
                // Clamps so the view does not scroll past the end: saved 90, extent 20, maximum
                // 100 gives 80.
                if (value + modelSize >= maxValue)
                    value = maxValue - modelSize;
                m.setValue(value);
            } else
                Utils.noOp();

        } finally {
            tree.resume();
        }
    }

    private void collectPaths(@NotNull HashSet<Object> acc, @NotNull T obj) {
        AbstractListModel model = tree.getDataModel();

        // If not expanded then we are not interested in any children.
        if (!tree.isPathExpanded(model.getPath(obj)))
            return;

        // Remember the node itself --
        acc.add(model.wrapElement(obj));

        // and other nodes living in it, if any.
        model.collectElements(acc, obj);

        // And the kids.
        final Object[] kids = model.getVisibleChildren(obj);
        for (Object kid : kids) {
            collectPaths(acc, (T) kid);
        }
    }

    @Guarded
    @NotNull
    private HashSet<Object> snapshotExpandedPaths() {
        Preconditions2.assertOnEventThread();

        final HashSet<Object> retval = new HashSet<Object>();

        final Object[] kids = tree.getDataModel().getRootVisibleChildren();
        for (Object kid : kids) {
            collectPaths(retval, (T) kid);
        }
        if (retval == null) throw new IllegalStateException("Method must not return null");
        return retval;
    }

    @Guarded
    private void expandPaths(@NotNull HashSet<Object> previouslyExpanded) {
        Preconditions2.assertOnEventThread();

        if (previouslyExpanded == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        tree.beginBatch();
        try {
            expandMatching(previouslyExpanded, null);
        } finally {
            tree.endBatch();
        }
    }

    /**
     * A recursive method - in effect, a tree walker.
     *
     * @param previouslyExpanded Previously expanded paths
     * @param parent element to start with
     */
    private void expandMatching(HashSet<Object> previouslyExpanded, T parent) {
        AbstractListModel model  = tree.getDataModel();

        // Expand this node; it is called with null for the root.
        JTree jTree = tree.getTree();
        // The node is expanded before its children are read, so their visible children exist. The
        // first call passes null for the root.
        jTree.expandPath(model.getPath(parent));

        for (Object kid : model.getVisibleChildren(parent)) {
            // Recurse only into children that were expanded before.
            if (previouslyExpanded.contains(model.wrapElement(kid)))
                expandMatching(previouslyExpanded, (T) kid);
        }
    }
}
