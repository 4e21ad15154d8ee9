package com.alvero.ak.table;

import com.alvero.util2.Checks;
import com.alvero.util2.UnsupportedOsException;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Table model of a DataView over the visible rows of its hidden tree. Row i is the element at tree
 * row i, and every column returns that same element; the column's renderer picks what to show.
 */
final class TreeTableModel<T> extends AbstractTableModel {
  @NotNull
  private final DataView<T> table;

  /**
   * The DataView's tree model, which maps tree paths to elements.
   */
  @NotNull
  final ElementTree<T> elementMapper;

  @NotNull
  private final TreeTableColumns<T> columns;

  @NotNull
  private final JTree tree;

  @NotNull
  private final TreeExpansionListener expansionListener;

  /**
   * Elements by row; null entries are resolved from the tree again.
   */
  @NotNull
  private final ArrayList<T> rowCache = new ArrayList<>(1024);

  TreeTableModel(@NotNull DataView<T> table) {
    this.table = table;
    elementMapper = table.getTreeModel();
    columns = table.getColumns();
    tree = table.getTree();

    expansionListener = new TreeExpansionListener() {
      @Override
      public void treeExpanded(TreeExpansionEvent event) {
        // While expansion is batched, endBatch refreshes the table once for all of it.
        if (!table.isBatchingExpansion()) {
          fireTableDataChanged();
        }
      }

      @Override
      public void treeCollapsed(TreeExpansionEvent event) {
        // Same rule as for expansion: batched collapses are refreshed by endBatch.
        if (!table.isBatchingExpansion()) {
          fireTableDataChanged();
        }
      }
    };
    tree.addTreeExpansionListener(expansionListener);

    TreeModel model = tree.getModel();
    // Only the tree model that DataView installs is accepted.
    if (!(model instanceof TreeNodeModel)) {
      throw new UnsupportedOsException(model);
    }
    model.addTreeModelListener(new TreeModelListener() {
      @Override
      public void treeNodesChanged(TreeModelEvent event) {
        TreePath path = event.getTreePath();
        int row = tree.getRowForPath(path);
        // -1 means the path is not a visible row, so nothing is updated.
        if (row != -1) {
          // The cache is updated before the event, so the repaint reads the changed element.
          cacheRow(row, elementMapper.getElement(path));
          fireTableRowsUpdated(row, row);
        }
      }

      @Override
      public void treeNodesInserted(TreeModelEvent event) {
        // Structural changes come through treeStructureChanged.
        throw new UnsupportedOperationException();
      }

      @Override
      public void treeNodesRemoved(TreeModelEvent event) {
        // Removals must also arrive as treeStructureChanged; this listener throws for them.
        throw new UnsupportedOperationException();
      }

      @Override
      public void treeStructureChanged(TreeModelEvent event) {
        // Any structure change drops every cached row and refreshes the whole table.
        fireTableDataChanged();
      }
    });
  }

  /**
   * Detaches the expansion listener added in the constructor.
   */
  void dispose() {
    tree.removeTreeExpansionListener(expansionListener);
  }

  @Override
  public void fireTableDataChanged() {
    // Editing stops first, because the edited row may be gone after the refresh.
    table.editingStopped(null);
    // Entries are nulled but the list keeps its size; each row is resolved again on demand.
    Collections.fill(rowCache, null);
    // Fired after the cache is cleared, so listeners that read rows get fresh elements.
    super.fireTableDataChanged();
  }

  private void cacheRow(int row, @Nullable T item) {
    // Pads with nulls up to row; size 2 and row 5 add four nulls, then index 5 is set.
    while (rowCache.size() <= row) {
      rowCache.add(null);
    }
    rowCache.set(row, item);
  }

  @Override
  public int getColumnCount() {
    return columns.getColumnCount();
  }

  @Override
  public String getColumnName(int column) {
    return columns.getColumn(column).name;
  }

  @Override
  public int getRowCount() {
    // Follows the tree's visible rows, so expanding or collapsing changes the count.
    return tree.getRowCount();
  }

  @NotNull
  private T getElement(int row) {
    // A row past the list's end or a null entry is resolved from the tree and cached.
    T element = row < rowCache.size() ? rowCache.get(row) : null;
    if (element != null) {
      return element;
    }
    element = elementMapper.getElement(tree.getPathForRow(row));
    if (element == null) {
      // Every visible row must map to an element.
      Checks.fail();
    }
    cacheRow(row, element);
    return element;
  }

  @Override
  public Object getValueAt(int row, int column) {
    // The column is ignored; its renderer picks what to show of the element.
    return getElement(row);
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    // Editable only if the column has an editor and the tree allows it for this element.
    return columns.getColumn(column).cellFactory != null && elementMapper.isSelectable(getElement(row), column);
  }

  @Override
  public void setValueAt(Object value, int row, int column) {
    // Nothing is stored here; the edit goes to the tree model with the row's element and the
    // column.
    elementMapper.handleUnsupported(getElement(row), column, value);
  }
}
