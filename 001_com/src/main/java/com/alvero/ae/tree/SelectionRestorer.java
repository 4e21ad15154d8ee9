/*
 * Captures the tree table's selection, scroll position and the row at the top of the visible area,
 * then reapplies them after the model changes. The constructor records each selected node as a
 * NodeState: a chain of PathEntry snapshots from the topmost ancestor down to the node. Each
 * snapshot holds the wrapped element, the node's index among its siblings, its offset from the
 * visible top and its visible height. restoreSelection resolves each chain against the current
 * model, deepest entry first, falling back to a child of the nearest surviving ancestor or to a
 * top-level row. It then sets the paths on the tree selection model, validates the table and
 * scrolls. The object must be built before the reload and restoreSelection called after it,
 * because the snapshots read table geometry only at construction.
 */
package com.alvero.ae.tree;

import com.alvero.ui.SwingUtils2;
import com.alvero.support.ArrayUtil;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

final class SelectionRestorer<T> {

    @NotNull
    ActionGroup<T> table;
    /**
     * Visible rectangle of the table at construction; every PathEntry offset and extent is
     * measured against it, and it is the last scroll target when nothing else resolves.
     */
    @NotNull
    private final Rectangle visibleBounds;
    /**
     * Row count before the reload; zero means the tree was empty, which makes restoreSelection
     * select row 0 once rows appear.
     */
    private final int initialRowCount;
    @NotNull
    private final ArrayList<SelectionRestorer<T>.NodeState> nodes;
    @Nullable2
    private final SelectionRestorer<T>.NodeState focusNode;
    /**
     * True when exactly one node was selected and it sat on row 0; restoreSelection then keeps row
     * 0 selected instead of following the old node.
     */
    private final boolean initiallySingleRow;

    // -----------------------------------------------------------------------
    //  INNER TYPES
    // -----------------------------------------------------------------------

    private static final class PathEntry {

        public final Object node;
        /**
         * Row top minus the visible top at snapshot time; negative when the row started above the
         * view.
         */
        public final int offset;
        public final int index;
        /**
         * Height of the row's cell inside the visible rectangle, zero or less if the row was off
         * screen.
         */
        public final int extent;


        public PathEntry(
            @NotNull final Object node,
            final int indexInParent,
            final int topOffset,
            final int visibleHeight
        ) {
            this.node = node;
            this.index = indexInParent;
            this.offset = topOffset;
            this.extent = visibleHeight;
        }
    }


    /**
     * Snapshot chain for one captured node plus the path it resolves to after the reload; path
     * stays null until restoreNodeSelection finds a candidate.
     */
    private final class NodeState
    {

        @NotNull
        private final ArrayList<PathEntry> entries;
        @Nullable2
        public TreePath path;


        public NodeState(
            @NotNull final T node
        ) {
            final AbstractListModel dataModel = SelectionRestorer.this.table.getDataModel();

            final ArrayList<PathEntry> tmp_entries = new ArrayList<PathEntry>();

            // Walks parents until getParent returns null, snapshotting each level; snapshotNode
            // checks that every ancestor has a row, so the node must be showing in the table.
            for (Object path_node = node; path_node != null; path_node = dataModel.getParent(path_node))
            {
                final PathEntry entry = SelectionRestorer.this.snapshotNode((T) path_node);

                tmp_entries.add(entry);
            }

            // Reversed so index 0 is the topmost ancestor and the last entry is the node itself;
            // restoreNodeSelection and computeScrollRect rely on this order.
            Collections.reverse(tmp_entries);

            this.entries = tmp_entries;
        }


        public List<? extends PathEntry> getEntries()
        {
            return this.entries;
        }
    }

    // -----------------------------------------------------------------------
    //  CONSTRUCTOR
    // -----------------------------------------------------------------------

    public SelectionRestorer(
        @NotNull final ActionGroup<T> table
    ) {
        this.nodes = new ArrayList<SelectionRestorer<T>.NodeState>();

        this.table = table;
        this.visibleBounds = this.table.getVisibleRect();
        this.initialRowCount = this.table.getRowCount();

        for (final Object node : this.table.getSelectedValues())
        {
            this.nodes.add(new NodeState((T) node));
        }

        this.initiallySingleRow = this.nodes.size() == 1 && this.table.getSelectedRow() == 0;
        // Must follow the visibleBounds assignment, because captureFocusNode reads the row at that
        // rectangle's top-left corner.
        this.focusNode = captureFocusNode();
    }

    // -----------------------------------------------------------------------
    //  NON PUBLIC
    // -----------------------------------------------------------------------


    @Nullable2
    private TreePath findPathForNode(
        @NotNull final Object target
    ) {
        // Only visible top-level children are searched, in their order, so with duplicate wrapped
        // elements the earliest match wins.
        final Object [] roots = this.table.getDataModel().getRootVisibleChildren();

        for (final Object root : roots)
        {
            final TreePath result = findPathInSubtree((T) root, target);

            if (result != null)
            {
                return result;
            }
        }

        return null;
    }


    /**
     * Search for a node's tree path by its wrapped element.
     */
    @Nullable2
    private TreePath findPathInSubtree(
        @NotNull final T node,
        @NotNull final Object target
    ) {
        final AbstractListModel dataModel = this.table.getDataModel();

        // Matching uses equals on the wrapped element, since the snapshots keep wrapped elements
        // rather than the nodes themselves.
        if ((target).equals(dataModel.wrapElement(node)))
        {
            return dataModel.getPath(node);
        }

        // When the model reports enabled, collapsed subtrees are not searched, so a node inside a
        // collapsed branch counts as gone and its nearest reachable ancestor is used instead.
        if (dataModel.isEnabled())
        {
            final TreePath path = dataModel.getPath(node);

            if (!this.table.isPathExpanded(path))
            {
                return null;
            }
        }

        final Object [] children = dataModel.getVisibleChildren(node);

        for (final Object child : children)
        {
            final TreePath result = findPathInSubtree((T) child, target);

            if (result != null)
            {
                return result;
            }
        }

        return null;
    }


    @Nullable2
    private SelectionRestorer<T>.NodeState captureFocusNode()
    {
        if (this.table.getRowCount() == 0)
        {
            return null;
        }

        // Row under the top-left corner of the old visible rectangle; rowAtPoint gives a negative
        // index when no row is there.
        final int focus_row_index = this.table.rowAtPoint(this.visibleBounds.getLocation());

        if (focus_row_index < 0)
        {
            return null;
        }

        final Object raw_node = this.table.getRowValue(focus_row_index);

        return new NodeState((T) Preconditions2.requireNonNull(raw_node));
    }

    // -----------------------------------------------------------------------
    //  PUBLIC
    // -----------------------------------------------------------------------


    public void restoreSelection()
    {
        final ArrayList<TreePath> paths = new ArrayList<TreePath>();

        final int rows = this.table.getRowCount();

        if (this.initiallySingleRow && rows > 0)
        {
            // When just the first row was selected, keep selecting the first row.

            this.nodes.clear();

            // The new row 0 replaces all old nodes; its offsets are measured against the old
            // visible rectangle.
            final Object raw_node = Preconditions2.requireNonNull(this.table.getRowValue(0));

            this.nodes.add(new NodeState((T) raw_node));
        }

        for (final NodeState state : this.nodes)
        {
            restoreNodeSelection(state);

            // A node that resolves to nothing adds no path, which feeds the fallback below.
            if (state.path != null)
            {
                paths.add(state.path);
            }
        }

        if (this.focusNode != null)
        {
            // Resolved only for scrolling; its path is never added to the selection.
            restoreNodeSelection(this.focusNode);
        }

        // Since && binds tighter than ||, this reads as (empty before and rows now) or (something
        // was selected, nothing resolved, and rows now exist).
        if (this.initialRowCount == 0 && rows > 0 || (!this.nodes.isEmpty() && paths.isEmpty() && (rows > 0)))
        {
            // This scenario executed in case of newly initialized tree or
            // when all the previously selected nodes are away from model.
            // As the final means - first tree row gets selected.

            paths.add(this.table.getPathForRow(0));
        }

        this.table.getTreeSelectionModel().setSelectionPaths(paths.toArray(new TreePath[0]));

        // Validated before the scroll rectangle is computed, since that reads cell rectangles and
        // the preferred size.
        SwingUtils2.validateIfInvalid(this.table);

        this.table.scrollRectToVisible(computeScrollRect());
    }


    private void restoreNodeSelection(
        @NotNull final SelectionRestorer<T>.NodeState node
    ) {
        // This also applies to focusNode, which is left unresolved when nothing was selected.
        if (this.nodes.isEmpty())
        {
            // Did not select anything before reload.

            return;
        }

        final AbstractListModel dataModel = this.table.getDataModel();

        final Object [] rootChildren = dataModel.getRootVisibleChildren();

        final List<? extends PathEntry> node_entries = node.getEntries();
        final int node_entries_count = node_entries.size();

        // ---
        // I. Fetching best candidate on surviving selected node after table reload.
        // ---

        for (int i = node_entries_count - 1; i >= 0; i--)
        {
            // Walks from the node itself upward. Example: entries root(2), folder(5), file(3),
            // with the file gone and the folder found. The folder now has 3 children, so min(3, 2)
            // selects child 2.
            final PathEntry node_entry = (node_entries.get(i));
            TreePath path = findPathForNode(node_entry.node);

            if (path == null)
            {
                // No candidate to restore row selection. Try to turn one level upper and try again.

                continue;
            }

            if (i < node_entries_count - 1)
            {
                // An ancestor was found: select its child at the stored index, limited to the current child count.

                final Object path_node = dataModel.fromTreePath(path);
                final Object [] children_at_restore_path = dataModel.getVisibleChildren(path_node);

                // If the found ancestor has no visible children the index becomes -1, and the
                // guard below keeps the ancestor itself as the path.
                final int limited_row_index = Math.min(node_entries.get(i + 1).index, children_at_restore_path.length - 1);

                if (children_at_restore_path.length > 0)
                {
                    path = path.pathByAddingChild(children_at_restore_path[limited_row_index]);
                }
            }

            node.path = path;

            break;
        }

        if (node.path == null)
        {
            // Failed to restore a selection, fall back to a top-level element
            // at the root index of the first previously selected node.

            final PathEntry root_entry = this.nodes.getFirst().getEntries().getFirst();

            // Uses the first selected node's top-level index for every unresolved node, focusNode
            // included; for example, old index 4 with 3 root children now gives child 2.
            if (rootChildren.length > 0)
            {
                node.path = dataModel.getPath(rootChildren[Math.min(root_entry.index, rootChildren.length - 1)]);
            }
        }
    }


    /**
     * Puts the row at its old distance from the view top: top = clamp(cellY - offset, 0,
     * preferredHeight - visibleHeight). Example: cellY 400, offset 120, preferred 500 and visible
     * 300 give min(280, 200) = 200. Width 0 asks only for vertical scrolling.
     */
    @NotNull
    private Rectangle scrollRectFor(
        final int rowIndex,
        @NotNull final PathEntry nodeEntry
    ) {
        Preconditions2.requireNonNegative(rowIndex);

        final Rectangle nodeCellRect = this.table.getCellRect(rowIndex, 0, true);
        final int dy = this.table.getVisibleRect().height;

        final int newTopY = Math.min(Math.max(0, nodeCellRect.y - nodeEntry.offset), this.table.getPreferredSize().height - dy);

        return new Rectangle(0, newTopY, 0, dy);
    }


    /**
     * Algorithm will organize most-relevant scrolling.
     */
    @NotNull
    private Rectangle computeScrollRect()
    {
        // Try to scroll to one of first previously selected nodes.

        for (int i = 0, isize = this.nodes.size(); i < isize; i++)
        {
            final NodeState state = this.nodes.get(i);
            // The last entry is the node itself, so its extent tells whether the node was on
            // screen before the reload.
            final PathEntry lastEntry = state.getEntries().getLast();

            if (lastEntry.extent <= 0)
            {
                // Node was not visible before reload.

                continue;
            }

            if (state.path == null)
            {
                continue;
            }

            // state.path may be an ancestor or fallback row, yet the old node's offset is applied
            // to it.
            final int nodeRowIndex = this.table.getRowIndex(state.path);

            Preconditions2.requireNonNegative(nodeRowIndex);

            return scrollRectFor(nodeRowIndex, lastEntry);
        }

        // Try to scroll to row with focused component.

        if (this.focusNode != null && this.focusNode.path != null)
        {
            final int focusNodeRowIndex = this.table.getRowIndex(this.focusNode.path);
            Preconditions2.requireNonNegative(focusNodeRowIndex);

            return scrollRectFor(
                    focusNodeRowIndex,
                    this.focusNode.getEntries().getLast()
            );
        }

        // Fallback to at least old visible bounds.

        return this.visibleBounds;
    }


    /**
     * Snapshots a visual state of specified node.
     * @return Non-null entry instance.
     */
    @NotNull
    private PathEntry snapshotNode(
        @NotNull final T node
    ) {
        final AbstractListModel dataModel = this.table.getDataModel();

        final Object wrappedNode = dataModel.wrapElement(node);
        // Position among the current siblings, used later to pick a child at the same index when
        // the node itself cannot be found.
        final int nodeIndex = ArrayUtil.indexOfObject(dataModel.getSiblings(node), node);

        Preconditions2.requireNonNegative(nodeIndex);

        final TreePath nodePath = dataModel.getPath(node);
        final int rowIndex = this.table.getRowIndex(nodePath);

        Preconditions2.requireNonNegative(rowIndex);

        final Rectangle nodeCellRect = this.table.getCellRect(rowIndex, 0, true);

        // Example: visible y 100 and height 300, row at y 90 with height 20, gives offset -10 and
        // extent 10.
        final int topOffset = nodeCellRect.y - this.visibleBounds.y;
        final int visibleHeight = nodeCellRect.intersection(this.visibleBounds).height;

        return new PathEntry(wrappedNode, nodeIndex, topOffset, visibleHeight);
    }

}
