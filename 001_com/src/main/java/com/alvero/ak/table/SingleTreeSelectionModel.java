/*
 * Keeps at most one selected tree path for a JTree and answers both the tree and the list
 * selection interfaces from that path and its row. setSelectionPath stores the path. It then calls
 * resetRowSelection, which asks the tree for the path's row and sends list events if the row
 * moved, and finally tells tree listeners about the new path. The add and set methods that take
 * several paths reduce them to one setSelectionPath call. While suspendDepth is positive,
 * setSelectionPath and resetRowSelection return at once.
 */
package com.alvero.ak.table;

import com.alvero.util2.Checks;
import com.alvero.util2.ThreadAsserts;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.RowMapper;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SingleTreeSelectionModel extends SelectionModelBase {
  @NotNull
  private final JTree tree;
  @NotNull
  private final ArrayList<ListSelectionListener> listSelectionListeners = new ArrayList<>();
  @NotNull
  private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport((Object)this);
  @NotNull
  private final ArrayList<TreeSelectionListener> treeSelectionListeners = new ArrayList<>();
  @Nullable
  private TreePath selectedPath;
  /**
   * Row of selectedPath as last computed by resetRowSelection; -1 means no row, and
   * isSelectionEmpty and getSelectionRows both test for it.
   */
  private int selectedRow;

  @Nullable
  private RowMapper rowMapper;

  public SingleTreeSelectionModel(@NotNull JTree tree) {
    if (tree == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.tree = tree;
    // -1 is the no-row marker that every row query compares against.
    this.selectedRow = -1;
  }

  /**
   * Selection goes through the JTree rather than this model directly, so the tree's own selection
   * path runs; a row with no path is ignored, and the two scroll flags are not read.
   */
  @Override
  public void selectRow(int logicalRowIndex, boolean toScroll, boolean insertScrollRegionIfNeeded) {
    final TreePath pathForRow = tree.getPathForRow(logicalRowIndex);
    if (pathForRow != null) {
      tree.setSelectionPath(pathForRow);
    }
  }

  @Override
  public void addListSelectionListener(ListSelectionListener listener) {
    listSelectionListeners.add(listener);
  }

  @Override
  public void addSelectionInterval(int index0, int index1) {
  }

  @Override
  public void clearSelection() {
  }

  /**
   * With a single selection the anchor, lead, min and max are all the same row, or -1 when no row
   * is set.
   */
  @Override
  public int getAnchorSelectionIndex() {
    return selectedRow;
  }

  @Override
  public int getLeadSelectionIndex() {
    return selectedRow;
  }

  @Override
  public int getMaxSelectionIndex() {
    return selectedRow;
  }

  @Override
  public int getMinSelectionIndex() {
    return selectedRow;
  }

  @Override
  public int getSelectionMode() {
    return SINGLE_SELECTION;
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
  public boolean isSelectedIndex(int index) {
    return selectedRow == index;
  }

  @Override
  public boolean isSelectionEmpty() {
    return selectedRow == -1;
  }

  @Override
  public void removeIndexInterval(int index0, int index1) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void removeListSelectionListener(ListSelectionListener listener) {
    listSelectionListeners.remove(listener);
  }

  @Override
  public void removeSelectionInterval(int index0, int index1) {
  }

  @Override
  public void setAnchorSelectionIndex(int index) {
  }

  @Override
  public void setLeadSelectionIndex(int index) {
  }

  @Override
  public void setSelectionInterval(int index0, int index1) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setSelectionMode(int selectionMode) {
  }

  @Override
  public void setValueIsAdjusting(boolean isAdjusting) {
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    propertyChangeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void addSelectionPath(@Nullable TreePath path) {
    // A null path is ignored rather than clearing; any other path replaces the current one, since
    // only one can be held.
    ThreadAsserts.assertOnEdtUnlessAllowed();
    if (path == null) {
      return;
    }
    setSelectionPath(path);
  }

  @Override
  public void addSelectionPaths(@Nullable TreePath[] paths) {
    // Passes to setSelectionPaths, which keeps only the first entry.
    ThreadAsserts.assertOnEdtUnlessAllowed();
    if (paths == null) {
      return;
    }
    setSelectionPaths(paths);
  }

  @Override
  public void addTreeSelectionListener(TreeSelectionListener listener) {
    treeSelectionListeners.add(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    propertyChangeSupport.removePropertyChangeListener(listener);
  }

  @Override
  public void removeTreeSelectionListener(TreeSelectionListener listener) {
    treeSelectionListeners.remove(listener);
  }

  @Override
  @Nullable
  public TreePath getLeadSelectionPath() {
    return getSelectionPath();
  }

  @Override
  public int getLeadSelectionRow() {
    return selectedRow;
  }

  @Override
  public int getMaxSelectionRow() {
    return selectedRow;
  }

  @Override
  public int getMinSelectionRow() {
    return selectedRow;
  }

  @Override
  @Nullable
  public RowMapper getRowMapper() {
    return rowMapper;
  }

  @Override
  public int getSelectionCount() {
    // The count follows the path, not the row, so it can be 1 while selectedRow is -1 and
    // isSelectionEmpty reports true, e.g. when the path is hidden.
    return selectedPath != null ? 1 : 0;
  }

  @Override
  @Nullable
  public TreePath getSelectionPath() {
    return selectedPath;
  }

  @Override
  @Nullable
  public TreePath[] getSelectionPaths() {
    // Returns null, not an empty array, when nothing is selected.
    if (selectedPath != null) {
      return new TreePath[]{selectedPath};
    }
    return null;
  }

  @Override
  public int[] getSelectionRows() {
    if (selectedRow != -1) {
      // A row other than -1 is expected only while a path is stored; Checks.fail flags the case
      // where it is not.
      if (selectedPath == null) Checks.fail();
      return new int[]{selectedRow };
    }
    return null;
  }

  @Override
  public boolean isPathSelected(TreePath path) {
    if (selectedPath != null) {
      return selectedPath.equals(path);
    }
    // With nothing selected, only a null argument counts as selected.
    return path == null;
  }

  @Override
  public boolean isRowSelected(int row) {
    return selectedRow == row;
  }

  @Override
  public void removeSelectionPath(TreePath path) {
  }

  @Override
  public void removeSelectionPaths(TreePath[] paths) {
  }

  @Override
  public final void resetRowSelection() {
    // Skipped while updates are suspended, so selectedRow can lag behind the tree until this is
    // called again.
    if (suspendDepth > 0) return;
    final int oldSelectedRow = selectedRow;
    // The row comes from the tree, so it becomes -1 when the path is not shown, such as under a
    // collapsed parent.
    selectedRow = tree.getRowForPath(selectedPath);
    if (selectedRow != oldSelectedRow) {
      // The event spans from the smaller to the larger of the old and new rows; moving from row 7
      // to -1 gives min(7, -1) = -1 and max = 7, so it reports -1..7.
      final ListSelectionEvent event = new ListSelectionEvent(this,
                                                              Math.min(oldSelectedRow, selectedRow),
                                                              Math.max(oldSelectedRow, selectedRow), false
      );

      // Listeners are called from the last added to the first.
      for(int index=listSelectionListeners.size()-1; index>=0; --index) {
        listSelectionListeners.get(index).valueChanged(event);
      }
    }
  }

  @Override
  public void setRowMapper(@Nullable RowMapper newMapper) {
    rowMapper = newMapper;
  }

  @Override
  public void setSelectionPath(@Nullable TreePath path) {
    // While suspended the new path is not stored either, so the call has no effect at all.
    if (suspendDepth > 0) return;
    if (path != null) {
      // An equal path counts as unchanged; in that case only the row is refreshed, because the
      // tree may have expanded or collapsed since.
      final boolean changed = !Objects.equals(selectedPath, path);
      if (changed) {
        final TreePath oldSelectedPath = selectedPath;
        selectedPath = path;
        // The row is refreshed before the tree listeners run, so getSelectionRows and
        // isRowSelected already match the new path when they are called.
        resetRowSelection();

        // Reports the new path as added, with the old path as the old lead; the old path is not
        // reported as removed.
        final TreeSelectionEvent e = new TreeSelectionEvent(
          this,
          selectedPath,
          true,
          oldSelectedPath,
          selectedPath);
        for (int index=treeSelectionListeners.size()-1; index>=0; --index) {
          treeSelectionListeners.get(index).valueChanged(e);
        }
      }
      else {
        resetRowSelection();
      }
    }
    else {
      clearSelection();
    }
  }

  @Override
  public void setSelectionPaths(@Nullable TreePath[] pPaths) {
    // A null or empty array is passed on as a null path.
    if (pPaths == null || pPaths.length == 0) {
      setSelectionPath(null);
    }
    else {
      // Only the first path is kept; given three paths, only pPaths[0] is selected.
      setSelectionPath(pPaths[0]);
    }
  }
}
