/*
 * Keeps a JTree's selection as an array of TreePaths plus anchor and lead paths, and answers
 * list-style row questions by mapping those paths to rows through the tree and the RowMapper. The
 * selection changes only in setSelectionPaths, addSelectionPaths and removeSelectionPaths. Each
 * one snapshots the old min, max, anchor and lead rows, swaps in the new array and takes anchor
 * and lead from its argument. fireSelectionChanged then notifies list listeners and after them
 * tree listeners. Paths are matched by last component only, and the list-side interval and mode
 * setters are ignored or throw.
 */
package com.alvero.ae.tree;

import app.hash.IntList;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.RowMapper;
import javax.swing.tree.TreePath;

final class JTreeSelectionModel extends SelectionModel {
    private static final TreePath[] EMPTY_PATHS = new TreePath[0];
    private final JTree tree;
    private final ArrayList<ListSelectionListener> listSelectionListeners;
    private final PropertyChangeSupport changeSupport;
    private final ArrayList<TreeSelectionListener> treeSelectionListeners;
    /**
     * Null until setRowMapper is called; meanwhile min and max indexes report -1 and
     * getSelectionRows returns null.
     */
    private RowMapper rowMapper;
    /**
     * Set with leadPath to the first and last path of the latest set, add or remove argument;
     * after a remove both point at removed paths.
     */
    @Nullable2
    private TreePath anchorPath;
    @Nullable2
    private TreePath leadPath;
    /**
     * Never null: starts as EMPTY_PATHS and is only replaced by freshly built arrays.
     */
    @NotNull
    private TreePath[] selectedPaths;

    public JTreeSelectionModel(JTree tree) {
        this.tree = tree;
        this.listSelectionListeners = new ArrayList<>();
        this.changeSupport = new PropertyChangeSupport(this);
        this.treeSelectionListeners = new ArrayList<>();
        this.selectedPaths = EMPTY_PATHS;
    }

    /**
     * alreadySelected is read before any change because the toggle depends on the prior state.
     * Extending adds the paths from the anchor row to row; forceReselect toggles the row's path;
     * otherwise the row replaces the selection. Example: anchor at row 5, extending to row 2 adds
     * rows 5, 4, 3, 2, keeping the anchor on row 5 and moving the lead to row 2.
     */
    @Override
    public void selectRow(int row, boolean forceReselect, boolean extendSelection) {
        boolean alreadySelected = isRowSelected(row);
        if (extendSelection) {
            addSelectionPaths(pathsBetweenRows(getAnchorSelectionIndex(), row));
        } else {
            TreePath path = tree.getPathForRow(row);

            if (forceReselect) {
                if (alreadySelected) {
                    removeSelectionPath(path);
                } else {
                    addSelectionPath(path);
                }
            } else {
                setSelectionPath(path);
            }
        }
    }

    /**
     * Maps null to EMPTY_PATHS and drops null entries, so callers can loop and index without null
     * checks.
     */
    private static TreePath[] compactPaths(TreePath[] paths) {
        if (paths == null) {
            return EMPTY_PATHS;
        }
        ArrayList<TreePath> list = new ArrayList<>(paths.length);
        for (TreePath p : paths) {
            if (p != null) {
                list.add(p);
            }
        }
        return list.toArray(new TreePath[0]);
    }

    /**
     * Null without a RowMapper or paths; otherwise one row per path, and callers skip entries of
     * -1.
     */
    private int[] rowsForPaths(TreePath[] paths) {
        return rowMapper != null && paths != null ? rowMapper.getRowsForPaths(paths) : null;
    }

    /**
     * Walks from startRow to endRow inclusive in either direction, so element 0 belongs to
     * startRow; rows without a path are omitted. Equal arguments take the descending loop and
     * yield one row.
     */
    private TreePath[] pathsBetweenRows(int startRow, int endRow) {
        ArrayList<TreePath> list = new ArrayList<>();

        if (startRow < endRow) {
            for (int row = startRow; row <= endRow; row++) {
                TreePath path = tree.getPathForRow(row);
                if (path != null) {
                    list.add(path);
                }
            }
        } else {
            for (int row = startRow; row >= endRow; row--) {
                TreePath path = tree.getPathForRow(row);
                if (path != null) {
                    list.add(path);
                }
            }
        }

        return list.toArray(new TreePath[0]);
    }

    /**
     * All of left in order, then each entry of right whose last component matches none in left.
     * Example: left [root/a], right [root/a, root/b] gives [root/a, root/b]. Duplicates inside
     * left are kept.
     */
    private static TreePath[] mergePaths(@NotNull TreePath[] left, @NotNull TreePath[] right) {
        if (left == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (right == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        Preconditions2.checkNoNullElements(left);
        Preconditions2.checkNoNullElements(right);

        ArrayList<TreePath> list = new ArrayList<>(left.length + right.length);

        for (TreePath l : left) {
            list.add(l);
        }

        for (TreePath r : right) {
            Object an = Preconditions2.requireNonNull(r.getLastPathComponent());
            boolean found = false;

            for (TreePath l : left) {
                if (an.equals(l.getLastPathComponent())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                list.add(r);
            }
        }

        return list.toArray(new TreePath[0]);
    }

    private void fireSelectionChanged(int mi1, int ma1, int ai1, int li1,
                                      TreePath[] oldSelection, TreePath oldLead) {
        // The list event spans the old and new extent. Example: old rows 2 to 4 with anchor 2 and
        // lead 4, new selection row 7 only: mi 2, ma 7. A -1 from an empty side is lifted to 0,
        // and ma is capped at the row count.
        int mi = Math.max(Math.min(Math.min(Math.min(mi1, getMinSelectionIndex()), ai1), li1), 0);
        int ma = Math.min(Math.max(Math.max(Math.max(ma1, getMaxSelectionIndex()), ai1), li1), tree.getRowCount());

        ListSelectionEvent e1 = new ListSelectionEvent(JTreeSelectionModel.this, mi, ma, false);

        // Last-added listener is called first, as for tree listeners below.
        for (int i = listSelectionListeners.size() - 1; i >= 0; i--) {
            listSelectionListeners.get(i).valueChanged(e1);
        }

        // The tree event carries the union of old and new paths, old first, with an all-false
        // isNew array.
        TreePath[] paths = mergePaths(oldSelection, selectedPaths);

        TreeSelectionEvent e2 = new TreeSelectionEvent(JTreeSelectionModel.this, paths,
                new boolean[paths.length], oldLead, leadPath);

        for (int i = treeSelectionListeners.size() - 1; i >= 0; i--) {
            treeSelectionListeners.get(i).valueChanged(e2);
        }
    }

    @Override
    @Guarded
    public void addListSelectionListener(ListSelectionListener listener) {
        Preconditions2.assertOnEventThread();
        listSelectionListeners.add(listener);
    }

    @Override
    @Guarded
    public void removeListSelectionListener(ListSelectionListener listener) {
        Preconditions2.assertOnEventThread();
        listSelectionListeners.remove(listener);
    }

    /**
     * Ignored, like removeSelectionInterval and clearSelection, so row-interval calls leave the
     * path selection as it is.
     */
    @Override
    public void addSelectionInterval(int index0, int index1) {
        // unsupported.
    }

    @Override
    public void removeSelectionInterval(int index0, int index1) {
        // unsupported.
    }

    @Override
    public void clearSelection() {
        // unsupported.
    }

    @Override
    @Guarded
    public int getAnchorSelectionIndex() {
        Preconditions2.assertOnEventThread();
        // Recomputed from anchorPath on each call, so it follows expanding and collapsing.
        return tree.getRowForPath(anchorPath);
    }

    @Override
    @Guarded
    public int getLeadSelectionIndex() {
        Preconditions2.assertOnEventThread();
        return getLeadSelectionRow();
    }

    @Override
    @Guarded
    public int getMaxSelectionIndex() {
        Preconditions2.assertOnEventThread();
        // Rows of -1 are skipped; if none remain, or no RowMapper is installed, the result is -1.
        int[] rows = rowsForPaths(selectedPaths);
        if (rows != null) {
            int max = Integer.MIN_VALUE;

            for (int r : rows) {
                if (r != -1) {
                    max = Math.max(max, r);
                }
            }

            return max != Integer.MIN_VALUE ? max : -1;
        } else {
            return -1;
        }
    }

    @Override
    @Guarded
    public int getMinSelectionIndex() {
        Preconditions2.assertOnEventThread();
        int[] rows = rowsForPaths(selectedPaths);
        if (rows != null && rows.length > 0) {
            int min = Integer.MAX_VALUE;

            for (int r : rows) {
                if (r != -1) {
                    min = Math.min(min, r);
                }
            }

            return min != Integer.MAX_VALUE ? min : -1;
        } else {
            return -1;
        }
    }

    /**
     * Fixed: setSelectionMode ignores its argument.
     */
    @Override
    public int getSelectionMode() {
        return DISCONTIGUOUS_TREE_SELECTION;
    }

    @Override
    public boolean getValueIsAdjusting() {
        return false;
    }

    @Override
    public void insertIndexInterval(int index, int length, boolean before) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Guarded
    public boolean isSelectedIndex(int index) {
        Preconditions2.assertOnEventThread();
        return isRowSelected(index);
    }

    @Override
    @Guarded
    public boolean isSelectionEmpty() {
        Preconditions2.assertOnEventThread();
        return selectedPaths.length == 0;
    }

    @Override
    public void removeIndexInterval(int index0, int index1) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAnchorSelectionIndex(int index) {
        // do nothing.
    }

    @Override
    public void setLeadSelectionIndex(int index) {
        // do nothing.
    }

    @Override
    public void setSelectionInterval(int index0, int index1) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSelectionMode(int selectionMode) {
        // do nothing.
    }

    @Override
    public void setValueIsAdjusting(boolean valueIsAdjusting) {
        // do nothing.
    }

    @Override
    @Guarded
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        Preconditions2.assertOnEventThread();
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    @Guarded
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        Preconditions2.assertOnEventThread();
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    @Guarded
    public void addTreeSelectionListener(TreeSelectionListener listener) {
        Preconditions2.assertOnEventThread();
        treeSelectionListeners.add(listener);
    }

    @Override
    @Guarded
    public void removeTreeSelectionListener(TreeSelectionListener listener) {
        Preconditions2.assertOnEventThread();
        treeSelectionListeners.remove(listener);
    }

    @Override
    @Guarded
    public void addSelectionPath(@Nullable2 TreePath path) {
        Preconditions2.assertOnEventThread();
        if (path == null) {
            return;
        }

        // A one-element argument makes this path the new anchor and lead too.
        addSelectionPaths(new TreePath[]{path});
    }

    @Override
    @Guarded
    public void addSelectionPaths(@Nullable2 TreePath[] paths) {
        Preconditions2.assertOnEventThread();
        if (paths == null) {
            return;
        }
        Preconditions2.checkNoNullElements(paths);

        // New paths go first; an old entry whose node matches a new one is dropped in favour of
        // the new path, and the remaining old paths follow.
        TreePath[] all = mergePaths(paths, selectedPaths);

        // Must be read before selectedPaths is replaced, because these getters compute from the
        // current array.
        int mi1 = getMinSelectionIndex();
        int ma1 = getMaxSelectionIndex();
        int ai1 = getAnchorSelectionIndex();
        int li1 = getLeadSelectionIndex();

        TreePath[] oldSelection = selectedPaths;
        TreePath oldLead = leadPath;

        selectedPaths = Preconditions2.checkNoNullElements(all);
        // Taken from the argument, not the merged result; an empty argument clears both.
        anchorPath = paths.length > 0 ? paths[0] : null;
        leadPath = paths.length > 0 ? paths[paths.length - 1] : null;

        fireSelectionChanged(mi1, ma1, ai1, li1, oldSelection, oldLead);
    }

    @Override
    @Guarded
    public TreePath getLeadSelectionPath() {
        Preconditions2.assertOnEventThread();
        return leadPath;
    }

    @Override
    @Guarded
    public int getLeadSelectionRow() {
        Preconditions2.assertOnEventThread();
        return tree.getRowForPath(leadPath);
    }

    @Override
    @Guarded
    public int getMaxSelectionRow() {
        Preconditions2.assertOnEventThread();
        return getMaxSelectionIndex();
    }

    @Override
    @Guarded
    public int getMinSelectionRow() {
        Preconditions2.assertOnEventThread();
        return getMinSelectionIndex();
    }

    @Override
    @Guarded
    public RowMapper getRowMapper() {
        Preconditions2.assertOnEventThread();
        return rowMapper;
    }

    @Override
    @Guarded
    public void setRowMapper(RowMapper newMapper) {
        Preconditions2.assertOnEventThread();
        rowMapper = newMapper;
    }

    @Override
    @Guarded
    public int getSelectionCount() {
        Preconditions2.assertOnEventThread();
        return selectedPaths.length;
    }

    @Override
    @Guarded
    public TreePath getSelectionPath() {
        Preconditions2.assertOnEventThread();
        // After a set call this is the first path passed in; after an add, the first newly added
        // path.
        return selectedPaths.length > 0 ? selectedPaths[0] : null;
    }

    @Override
    @Guarded
    public TreePath[] getSelectionPaths() {
        Preconditions2.assertOnEventThread();
        return selectedPaths.clone();
    }

    @Override
    @Guarded
    public int[] getSelectionRows() {
        Preconditions2.assertOnEventThread();
        int[] rows = rowsForPaths(selectedPaths);

        // Null rather than an empty array when nothing is selected or no RowMapper exists; rows of
        // -1 are left out, so the result can be shorter than getSelectionCount.
        if (rows != null && rows.length != 0) {
            IntList list = new IntList(rows.length);

            for (int row : rows) {
                if (row != -1) {
                    list.add(row);
                }
            }

            return list.toArray();
        } else {
            return null;
        }
    }

    @Override
    @Guarded
    public boolean isPathSelected(TreePath path) {
        Preconditions2.assertOnEventThread();
        if (path == null) {
            return false;
        }

        // Only last components are compared, so any path ending in a selected node counts as
        // selected whatever its parents. A null path, as getPathForRow gives for a row outside the
        // tree, returns false.
        Object pn = Preconditions2.requireNonNull(path.getLastPathComponent());

        for (int i = selectedPaths.length - 1; i >= 0; i--) {
            if (pn.equals(selectedPaths[i].getLastPathComponent())) {
                return true;
            }
        }

        return false;
    }

    @Override
    @Guarded
    public boolean isRowSelected(int row) {
        Preconditions2.assertOnEventThread();
        TreePath path = tree.getPathForRow(row);

        return isPathSelected(path);
    }

    @Override
    @Guarded
    public void removeSelectionPath(TreePath path) {
        Preconditions2.assertOnEventThread();
        // A null path ends up as an empty removal after compactPaths, which keeps the selection
        // but still clears anchor and lead and fires.
        removeSelectionPaths(new TreePath[]{path});
    }

    @Override
    @Guarded
    public void removeSelectionPaths(TreePath[] paths) {
        Preconditions2.assertOnEventThread();
        paths = compactPaths(paths);

        ArrayList<TreePath> list = new ArrayList<>(selectedPaths.length);

        // Keeps each selected path whose last component matches none of the removed ones; removing
        // an unselected path leaves the array unchanged but still fires.
        for (TreePath sp : selectedPaths) {
            Object pn = Preconditions2.requireNonNull(sp.getLastPathComponent());
            boolean found = false;

            for (TreePath p : paths) {
                if (pn.equals(p.getLastPathComponent())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                list.add(sp);
            }
        }

        int mi1 = getMinSelectionIndex();
        int ma1 = getMaxSelectionIndex();
        int ai1 = getAnchorSelectionIndex();
        int li1 = getLeadSelectionIndex();

        TreePath[] oldSelection = selectedPaths;
        TreePath oldLead = leadPath;

        selectedPaths = list.toArray(new TreePath[0]);
        // After a toggle-off in selectRow, the deselected row stays the anchor for a later extend.
        anchorPath = paths.length > 0 ? paths[0] : null;
        leadPath = paths.length > 0 ? paths[paths.length - 1] : null;

        fireSelectionChanged(mi1, ma1, ai1, li1, oldSelection, oldLead);
    }

    @Override
    @Guarded
    public void resetRowSelection() {
        Preconditions2.assertOnEventThread();
        // suspendCount is inherited; while it is above zero nothing is sent.
        if (suspendCount > 0) {
            return;
        }

        // Only a list event is sent, spanning current min, max, anchor and lead rows clamped to 0
        // and the row count; the paths do not change, so tree listeners are not told.
        int mi = Math.max(Math.min(Math.min(getMinSelectionIndex(), getAnchorSelectionIndex()), getLeadSelectionIndex()), 0);
        int ma = Math.min(Math.max(Math.max(getMaxSelectionIndex(), getAnchorSelectionIndex()), getLeadSelectionIndex()), tree.getRowCount());

        ListSelectionEvent e1 = new ListSelectionEvent(JTreeSelectionModel.this, mi, ma, false);

        for (int i = listSelectionListeners.size() - 1; i >= 0; i--) {
            listSelectionListeners.get(i).valueChanged(e1);
        }
    }

    @Override
    @Guarded
    public void setSelectionPath(TreePath path) {
        Preconditions2.assertOnEventThread();
        // Null becomes a null array, which compactPaths turns into an empty selection, so this
        // clears the selection.
        setSelectionPaths(path != null ? new TreePath[]{path} : null);
    }

    @Override
    @Guarded
    public void setSelectionPaths(TreePath[] paths) {
        Preconditions2.assertOnEventThread();
        paths = compactPaths(paths);

        int mi1 = getMinSelectionIndex();
        int ma1 = getMaxSelectionIndex();
        int ai1 = getAnchorSelectionIndex();
        int li1 = getLeadSelectionIndex();

        TreePath[] oldSelection = selectedPaths;
        TreePath oldLead = leadPath;

        selectedPaths = Preconditions2.checkNoNullElements(paths);
        anchorPath = paths.length > 0 ? paths[0] : null;
        leadPath = paths.length > 0 ? paths[paths.length - 1] : null;

        fireSelectionChanged(mi1, ma1, ai1, li1, oldSelection, oldLead);
    }
}
