/*
 * Keeps a JTree's selection as an array of TreePaths and serves it both as a tree selection and as
 * a list of row indexes. Paths count as the same node when their last components are equal. Row
 * numbers are never stored; they are worked out on demand through the tree and the RowMapper.
 * Every change through the add, remove and set path methods follows the same order. It first
 * captures the old min, max, anchor and lead rows and the old paths, then replaces selectionPaths,
 * sets the anchor and lead to the first and last paths passed in, and finally fireSelectionChanged
 * notifies the list listeners with a covering row range and the tree listeners with the merged
 * paths. The index-interval setters either do nothing or throw UnsupportedOperationException, so
 * selection changes go through the path methods and selectRow.
 */
package com.alvero.ak.table;

import app.hash.IntBuffer;
import com.alvero.util2.Checks;
import com.alvero.util2.ThreadAsserts;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TreeRowSelectionModel extends SelectionModelBase {
    /**
     * This array stands for an empty selection. Each assignment in this class stores a non-null
     * array, so selectionPaths is never null.
     */
    private static final TreePath[] EMPTY_PATHS = new TreePath[0];

    private final JTree tree;
    // List of <ListSelectionListener>
    private final ArrayList<ListSelectionListener> listSelectionListeners;
    private final PropertyChangeSupport propertyChangeSupport;
    // List of <TreeSelectionListener>
    private final ArrayList<TreeSelectionListener> treeSelectionListeners;
    /**
     * Stays null until setRowMapper is called; until then getRowsForPaths returns null and the
     * min/max queries report -1.
     */
    private RowMapper rowMapper;
    /**
     * The anchor and lead are the first and last paths passed to the latest add, remove or set
     * call, not the ends of the stored selection.
     */
    @Nullable private TreePath anchorPath;
    @Nullable private TreePath leadPath;
    @NotNull private TreePath[] selectionPaths;

    public TreeRowSelectionModel(final JTree tree) {
        this.tree = tree;
        listSelectionListeners = new ArrayList<ListSelectionListener>();
        propertyChangeSupport = new PropertyChangeSupport(this);
        treeSelectionListeners = new ArrayList<TreeSelectionListener>();

        selectionPaths = EMPTY_PATHS;
    }

    /**
     * Applies a click to the selection in one of three ways: extendRange adds every row from the
     * anchor to row, toggle flips the row, and otherwise the row becomes the whole selection.
     * Example: anchor row 2 and row 5 add rows 2 to 5, leaving row 2's path as the anchor and row
     * 5's as the lead. A row with no path is skipped by toggle, while a plain click on it clears
     * the selection.
     */
    @Override
    public void selectRow(final int row, final boolean toggle, final boolean extendRange) {
        // Read before anything changes, so toggle decides from the state before this click.
        final boolean wasSelected = isRowSelected(row);

        if (extendRange) {
            addSelectionPaths(pathsInRange(getAnchorSelectionIndex(), row));
        } else {
            final TreePath pathForRow = tree.getPathForRow(row);

            if (toggle) {
                if (wasSelected) {
                    removeSelectionPath(pathForRow);
                } else {
                    addSelectionPath(pathForRow);
                }
            } else {
                setSelectionPath(pathForRow);
            }
        }
    }

    /**
     * A null array becomes the empty array, and null entries are dropped while the rest keep their
     * order; duplicates are not removed.
     */
    private static TreePath[] compactPaths(final TreePath[] treePaths) {
        if (treePaths == null) {
            return EMPTY_PATHS;
        }

        final ArrayList<TreePath> list = new ArrayList<TreePath>(treePaths.length);

        for (final TreePath path : treePaths) {
            if (path != null) {
                list.add(path);
            }
        }

        return list.toArray(new TreePath[0]);
    }

    @Nullable
    private int[] getRowsForPaths(final TreePath[] treePaths) {
        if (rowMapper != null && treePaths != null) {
            return rowMapper.getRowsForPaths(treePaths);
        }

        return null;
    }

    /**
     * Collects the paths in order from the anchor toward i, inclusive, so the anchor's path comes
     * first and i's path comes last. addSelectionPaths relies on that order to set the anchor and
     * lead. Example: anchor 5 and i 2 give rows 5, 4, 3, 2. Rows for which getPathForRow returns
     * null are left out.
     */
    private TreePath[] pathsInRange(final int anchorSelectionIndex, final int i) {
        final ArrayList<TreePath> list = new ArrayList<TreePath>();

        if (anchorSelectionIndex < i) {
            for (int j = anchorSelectionIndex; j <= i; j++) {
                final TreePath pathForRow = tree.getPathForRow(j);

                if (pathForRow != null) {
                    list.add(pathForRow);
                }
            }
        } else {
            for (int j = anchorSelectionIndex; j >= i; j--) {
                final TreePath pathForRow = tree.getPathForRow(j);

                if (pathForRow != null) {
                    list.add(pathForRow);
                }
            }
        }

        return list.toArray(new TreePath[0]);
    }

    // Adds to the first paths those of the second whose last component is not already present
    private static TreePath[] mergePaths(@NotNull final TreePath[] treePaths1, @NotNull final TreePath[] treePaths2) {
        Checks.checkNoNulls(treePaths1);
        Checks.checkNoNulls(treePaths2);

        // Every path of the first array is kept, including any repeats within it. Only paths from
        // the second array are checked for duplicates, and only against the first array.
        final ArrayList<TreePath> list = new ArrayList<TreePath>(treePaths1.length + treePaths2.length);

        for (final TreePath path : treePaths1) {
            list.add(path);
        }

        for (final TreePath path2 : treePaths2) {
            boolean duplicate = false;

            final Object lastPathComponent = path2.getLastPathComponent();

            if (lastPathComponent == null) {
                Checks.fail();
            }

            for (final TreePath path1 : treePaths1) {
                if (lastPathComponent.equals(path1.getLastPathComponent())) {
                    duplicate = true;
                    break;
                }
            }

            if (!duplicate) {
                list.add(path2);
            }
        }

        return list.toArray(new TreePath[0]);
    }

    /**
     * Reports a row range wide enough to cover both the old and the new selection, anchor and
     * lead, clamped to [0, rowCount]. Example: old rows 3 to 4 with anchor 3 and lead 4, and new
     * rows 7 to 9, report rows 3 to 9. When the old selection was empty its -1 values pull the
     * start down, and the clamp then makes it 0.
     */
    private void fireSelectionChanged(int oldAscendingSelectionIndex, int oldDescendingSelectionIndex,
                                      int oldAnchorSelectionIndex, int oldLeadSelectionIndex, final TreePath[] oldSelectionPaths,
                                      final TreePath oldLeadSelectionPath) {
        final int extremeRow = tree.getRowCount();
        // getMinSelectionIndex and getMaxSelectionIndex read the new selectionPaths here, while
        // the parameters hold the values captured before the change.
        oldAscendingSelectionIndex =
                Math.max(Math.min(Math.min(Math.min(oldAscendingSelectionIndex, getMinSelectionIndex()), oldAnchorSelectionIndex), oldLeadSelectionIndex), 0);
        oldDescendingSelectionIndex =
                Math.min(Math.max(Math.max(Math.max(oldDescendingSelectionIndex, getMaxSelectionIndex()), oldAnchorSelectionIndex), oldLeadSelectionIndex), extremeRow);

        final ListSelectionEvent listSelectionEvent = new ListSelectionEvent(this, oldAscendingSelectionIndex, oldDescendingSelectionIndex, false);

        // Listeners are called from the last one added to the first.
        for (int i = listSelectionListeners.size() - 1; i >= 0; i--) {
            listSelectionListeners.get(i).valueChanged(listSelectionEvent);
        }

        final TreePath[] mergedPaths = mergePaths(oldSelectionPaths, selectionPaths);
        // The flags array is all false, so TreeSelectionEvent.isAddedPath reports false for each
        // path in the event.
        final TreeSelectionEvent treeSelectionEvent = new TreeSelectionEvent(this, mergedPaths,
                new boolean[mergedPaths.length], oldLeadSelectionPath, leadPath);

        for (int i = treeSelectionListeners.size() - 1; i >= 0; i--) {
            treeSelectionListeners.get(i).valueChanged(treeSelectionEvent);
        }
    }

    @Override
    public void addListSelectionListener(final ListSelectionListener listSelectionListener) {
        ThreadAsserts.assertEventThread();
        listSelectionListeners.add(listSelectionListener);
    }

    @Override
    public void addSelectionInterval(final int index0, final int index1) {
    }

    @Override
    public void clearSelection() {
    }

    @Override
    public int getAnchorSelectionIndex() {
        ThreadAsserts.assertEventThread();
        // Gives -1 when the anchor path has no visible row.
        return tree.getRowForPath(anchorPath);
    }

    @Override
    public int getLeadSelectionIndex() {
        ThreadAsserts.assertEventThread();
        return getLeadSelectionRow();
    }

    /**
     * Takes the highest mapped row, ignoring -1 entries. The MIN_VALUE sentinel means an empty
     * array, or one with only hidden rows, gives -1.
     */
    @Override
    public int getMaxSelectionIndex() {
        ThreadAsserts.assertEventThread();

        final int[] rows = getRowsForPaths(selectionPaths);

        if (rows == null) {
            return -1;
        }

        int maxRow = Integer.MIN_VALUE;

        for (final int row : rows) {
            if (row != -1) {
                maxRow = Math.max(maxRow, row);
            }
        }

        if (maxRow == Integer.MIN_VALUE) {
            return -1;
        }

        return maxRow;
    }

    @Override
    public int getMinSelectionIndex() {
        ThreadAsserts.assertEventThread();

        final int[] rows = getRowsForPaths(selectionPaths);

        // An empty selection gives -1 at once; a selection whose rows are all hidden reaches the
        // same -1 through the sentinel check below.
        if (rows == null || rows.length <= 0) {
            return -1;
        }

        int minRow = Integer.MAX_VALUE;

        for (final int row : rows) {
            if (row != -1) {
                minRow = Math.min(minRow, row);
            }
        }

        if (minRow == Integer.MAX_VALUE) {
            return -1;
        }

        return minRow;
    }

    @Override
    public int getSelectionMode() {
        // The mode is fixed, and setSelectionMode below leaves it unchanged.
        return DISCONTIGUOUS_TREE_SELECTION;
    }

    @Override
    public boolean getValueIsAdjusting() {
        return false;
    }

    @Override
    public void insertIndexInterval(final int index, final int length, final boolean before) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isSelectedIndex(final int index) {
        ThreadAsserts.assertEventThread();
        return isRowSelected(index);
    }

    @Override
    public boolean isSelectionEmpty() {
        ThreadAsserts.assertEventThread();
        return selectionPaths.length == 0;
    }

    @Override
    public void removeIndexInterval(final int index0, final int index1) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeListSelectionListener(final ListSelectionListener listSelectionListener) {
        ThreadAsserts.assertEventThread();
        listSelectionListeners.remove(listSelectionListener);
    }

    @Override
    public void removeSelectionInterval(final int index0, final int index1) {
    }

    @Override
    public void setAnchorSelectionIndex(final int anchorIndex) {
    }

    @Override
    public void setLeadSelectionIndex(final int leadIndex) {
    }

    @Override
    public void setSelectionInterval(final int index0, final int index1) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSelectionMode(final int selectionMode) {
    }

    @Override
    public void setValueIsAdjusting(final boolean isAdjusting) {
    }

    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        ThreadAsserts.assertEventThread();
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        ThreadAsserts.assertEventThread();
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void addTreeSelectionListener(final TreeSelectionListener x) {
        ThreadAsserts.assertEventThread();
        treeSelectionListeners.add(x);
    }

    @Override
    public void removeTreeSelectionListener(final TreeSelectionListener x) {
        ThreadAsserts.assertEventThread();
        treeSelectionListeners.remove(x);
    }

    @Override
    public void addSelectionPath(final @Nullable TreePath path) {
        ThreadAsserts.assertEventThread();

        if (path == null) {
            return;
        }

        // A null path is ignored without firing an event, while a single path goes through the
        // array method.
        addSelectionPaths(new TreePath[] { path });
    }

    @Override
    public void addSelectionPaths(final @Nullable TreePath[] treePaths) {
        ThreadAsserts.assertEventThread();

        if (treePaths == null) {
            return;
        }

        Checks.checkNoNulls(treePaths);

        // New paths go first, so getSelectionPath afterwards returns the first newly added path.
        // An existing path whose last component matches a new one is dropped in favor of the new
        // path object.
        final TreePath[] newSelectionPaths = mergePaths(treePaths, selectionPaths);

        // These must be captured before selectionPaths is replaced, because the getters read the
        // current array; fireSelectionChanged works out the new values itself afterwards.
        final int ascendingSelectionIndex = getMinSelectionIndex();
        final int descendingSelectionIndex = getMaxSelectionIndex();
        final int anchorIndex = getAnchorSelectionIndex();
        final int leadIndex = getLeadSelectionIndex();
        final TreePath[] oldSelectionPaths = selectionPaths;
        final TreePath oldLeadSelectionPath = leadPath;

        selectionPaths = newSelectionPaths;

        Checks.checkNoNulls(selectionPaths);

        anchorPath = treePaths.length > 0 ? treePaths[0] : null;
        leadPath = treePaths.length > 0 ? treePaths[treePaths.length - 1] : null;

        fireSelectionChanged(ascendingSelectionIndex, descendingSelectionIndex, anchorIndex, leadIndex, oldSelectionPaths, oldLeadSelectionPath);
    }

    @Override
    public TreePath getLeadSelectionPath() {
        ThreadAsserts.assertEventThread();
        return leadPath;
    }

    @Override
    public int getLeadSelectionRow() {
        ThreadAsserts.assertEventThread();
        return tree.getRowForPath(leadPath);
    }

    @Override
    public int getMaxSelectionRow() {
        ThreadAsserts.assertEventThread();
        return getMaxSelectionIndex();
    }

    @Override
    public int getMinSelectionRow() {
        ThreadAsserts.assertEventThread();
        return getMinSelectionIndex();
    }

    @Override
    public RowMapper getRowMapper() {
        ThreadAsserts.assertEventThread();
        return rowMapper;
    }

    @Override
    public void setRowMapper(final RowMapper mapper) {
        ThreadAsserts.assertEventThread();
        rowMapper = mapper;
    }

    @Override
    public int getSelectionCount() {
        ThreadAsserts.assertEventThread();
        return selectionPaths.length;
    }

    @Override
    public TreePath getSelectionPath() {
        ThreadAsserts.assertEventThread();

        if (selectionPaths.length > 0) {
            return selectionPaths[0];
        }

        return null;
    }

    @Override
    public TreePath[] getSelectionPaths() {
        ThreadAsserts.assertEventThread();
        // A copy is returned, so callers cannot change the internal array.
        return selectionPaths.clone();
    }

    @Override
    public int[] getSelectionRows() {
        ThreadAsserts.assertEventThread();

        final int[] rows = getRowsForPaths(selectionPaths);

        if (rows == null || rows.length == 0) {
            return null;
        }

        final IntBuffer list = new IntBuffer(rows.length);

        for (final int row : rows) {
            if (row != -1) {
                list.add(row);
            }
        }

        return list.toArray();
    }

    @Override
    public boolean isPathSelected(final TreePath path) {
        ThreadAsserts.assertEventThread();

        if (path == null) {
            return false;
        }

        final Object lastPathComponent = path.getLastPathComponent();

        if (lastPathComponent == null) {
            Checks.fail();
        }

        for (int i = selectionPaths.length - 1; i >= 0; i--) {
            if (lastPathComponent.equals(selectionPaths[i].getLastPathComponent())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isRowSelected(final int row) {
        ThreadAsserts.assertEventThread();
        // A row for which getPathForRow returns null reports as unselected.
        return isPathSelected(tree.getPathForRow(row));
    }

    @Override
    public void removeSelectionPath(final TreePath path) {
        ThreadAsserts.assertEventThread();
        // A null path is wrapped here and then dropped by compactPaths. The selection stays the
        // same, but the anchor and lead are cleared and an event still fires.
        removeSelectionPaths(new TreePath[] { path });
    }

    @Override
    public void removeSelectionPaths(final TreePath[] treePaths) {
        ThreadAsserts.assertEventThread();

        final TreePath[] _treePaths = compactPaths(treePaths);

        final ArrayList<TreePath> list = new ArrayList<TreePath>(selectionPaths.length);

        for (final TreePath path1 : selectionPaths) {
            boolean duplicate = false;

            final Object lastPathComponent = path1.getLastPathComponent();

            if (lastPathComponent == null) {
                Checks.fail();
            }

            for (final TreePath path2 : _treePaths) {
                if (lastPathComponent.equals(path2.getLastPathComponent())) {
                    duplicate = true;
                    break;
                }
            }

            if (!duplicate) {
                list.add(path1);
            }
        }

        final int ascendingSelectionIndex = getMinSelectionIndex();
        final int descendingSelectionIndex = getMaxSelectionIndex();
        final int anchorIndex = getAnchorSelectionIndex();
        final int leadIndex = getLeadSelectionIndex();
        final TreePath[] oldSelectionPaths = selectionPaths;
        final TreePath oldLeadSelectionPath = leadPath;

        selectionPaths = list.toArray(new TreePath[0]);

        Checks.checkNoNulls(selectionPaths);

        anchorPath = _treePaths.length > 0 ? _treePaths[0] : null;
        leadPath = _treePaths.length > 0 ? _treePaths[_treePaths.length - 1] : null;

        fireSelectionChanged(ascendingSelectionIndex, descendingSelectionIndex, anchorIndex, leadIndex, oldSelectionPaths, oldLeadSelectionPath);
    }

    @Override
    public void resetRowSelection() {
        ThreadAsserts.assertEventThread();

        if (suspendDepth > 0) {
            return;
        }

        final int extremeRow = tree.getRowCount();

        final int ascendingSelectionIndex = Math.max(Math.min(Math.min(getMinSelectionIndex(), getAnchorSelectionIndex()), getLeadSelectionIndex()), 0);
        final int descendingSelectionIndex = Math.min(Math.max(Math.max(getMaxSelectionIndex(), getAnchorSelectionIndex()), getLeadSelectionIndex()), extremeRow);

        final ListSelectionEvent listSelectionEvent = new ListSelectionEvent(this, ascendingSelectionIndex, descendingSelectionIndex, false);

        for (int i = listSelectionListeners.size() - 1; i >= 0; i--) {
            listSelectionListeners.get(i).valueChanged(listSelectionEvent);
        }
    }

    @Override
    public void setSelectionPath(final TreePath path) {
        ThreadAsserts.assertEventThread();
        // A null path becomes a null array, which compactPaths turns into an empty one, so this
        // clears the selection.
        setSelectionPaths(path != null ? new TreePath[] { path } : null);
    }

    @Override
    public void setSelectionPaths(final TreePath[] treePaths) {
        ThreadAsserts.assertEventThread();

        final TreePath[] _treePaths = compactPaths(treePaths);

        final int ascendingSelectionIndex = getMinSelectionIndex();
        final int descendingSelectionIndex = getMaxSelectionIndex();
        final int anchorIndex = getAnchorSelectionIndex();
        final int leadIndex = getLeadSelectionIndex();
        final TreePath[] oldSelectionPaths = selectionPaths;
        final TreePath oldLeadSelectionPath = leadPath;

        selectionPaths = _treePaths;

        Checks.checkNoNulls(selectionPaths);

        anchorPath = _treePaths.length > 0 ? _treePaths[0] : null;
        leadPath = _treePaths.length > 0 ? _treePaths[_treePaths.length - 1] : null;

        fireSelectionChanged(ascendingSelectionIndex, descendingSelectionIndex, anchorIndex, leadIndex, oldSelectionPaths, oldLeadSelectionPath);
    }
}
