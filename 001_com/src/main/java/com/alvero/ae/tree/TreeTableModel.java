/*
 * Presents the visible rows of the group's tree view as table rows, one column per column
 * definition, where every cell value is the row's element itself. Elements are found through each
 * row's tree path and cached by row index; a full data change clears the cache, while node-change
 * events refresh one cached row. Expanding or collapsing the tree triggers a full refresh unless
 * the group is batching, as do structure changes, and node inserts and removes are rejected.
 * removeExpansionListener undoes only the expansion registration; the tree-model listener stays
 * attached.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.UnexpectedValueException;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;

final class TreeTableModel<ElementType> extends AbstractTableModel {
	@NotNull
	private final ActionGroup<ElementType> table;

	@NotNull
	final AbstractListModel<ElementType> elements;

	@NotNull
	private final ColumnSet<ElementType> columns;

	@NotNull
	private final ActionGroup<?>.TreeView treeView;

	@NotNull
	private final TreeExpansionListener expansionListener;

	@NotNull
	// elements by row; null entries are resolved from the tree again
	private final ArrayList<ElementType> rowCache = new ArrayList<>(1024);

	TreeTableModel(@NotNull ActionGroup<ElementType> table) {
		this.table = table;

		elements = table.getDataModel();
		columns = table.getColumnDefs();

		treeView = table.tree;

		expansionListener = new TreeExpansionListener() {
			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				// While batching, expansion events skip the refresh, leaving the cache as it was.
				if (table.isBatching()) {
					return;
				}

				fireTableDataChanged();
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
				if (table.isBatching()) {
					return;
				}

				fireTableDataChanged();
			}
		};
		treeView.addTreeExpansionListener(expansionListener);

		var _tree = treeView.getModel();

		// The tree model must be an ElementTreeModel; any other model makes construction fail.
		if (_tree instanceof ElementTreeModel tree) {
			tree.addTreeModelListener(new TreeModelListener() {
				@Override
				public void treeNodesChanged(@NotNull TreeModelEvent event) {
					var path = event.getTreePath();
					var row = treeView.getRowForPath(path);
					
					// A row of -1 is skipped, so nothing is cached or fired for it.
					if (row != -1) {
						var elementType = elements.fromTreePath(path); // may be null
						// A null element is cached as null, which makes getElement resolve that
						// row again.
						cacheRow(row, elementType);

						fireTableRowsUpdated(row, row);
					}
				}

				@Override
				public void treeNodesInserted(TreeModelEvent event) {
					throw new UnsupportedOperationException();
				}

				@Override
				public void treeNodesRemoved(TreeModelEvent event) {
					throw new UnsupportedOperationException();
				}

				@Override
				public void treeStructureChanged(TreeModelEvent event) {
					fireTableDataChanged();
				}
			});
		} else {
			throw new UnexpectedValueException(_tree);
		}
	}

	void removeExpansionListener() {
		treeView.removeTreeExpansionListener(expansionListener);
	}

	@Override
	public void fireTableDataChanged() {
		// Stops any edit first, then nulls every slot while keeping the list size, so each row is
		// looked up again on next access.
		table.editingStopped(null);

		Collections.fill(rowCache, null);
		super.fireTableDataChanged();
	}

	private void cacheRow(int row, @Nullable2 ElementType item) {
		// For row 5 with a cache of size 3, toSet is 3 and indices 3 to 5 get null before row 5 is
		// set; a row inside the cache needs no padding.
		var toSet = (row + 1) - rowCache.size();
		while (toSet > 0) {
			rowCache.add(null);

			toSet--;
		}

		rowCache.set(row, item);
	}

	// IMPLEMENTATION: AbstractTableModel HOOKS

	@Override
	public int getColumnCount() {
		return columns.size();
	}

	@Override
	public String getColumnName(int column) {
		return columns.get(column).name;
	}

	@Override
	public int getRowCount() {
		return treeView.getRowCount();
	}

	@NotNull
	private ElementType getElement(int row) {
		ElementType type;
		// Rows past the cache end and null slots both fall through to the tree lookup.
		if (row < rowCache.size() && (type = rowCache.get(row)) != null) {
			// try to use cache first
			return type;
		}

		var path = treeView.getPathForRow(row);
		// Unlike node-change events, a visible row must resolve to an element here or the lookup
		// fails.
		type = Preconditions2.<ElementType>requireNonNull(elements.fromTreePath(path));

		cacheRow(row, type);
		return type;
	}

	@Override
	public Object getValueAt(int row, int column) {
		return getElement(row);
	}

	// EDIT FUNCTIONALITY

	@Override
	public boolean isCellEditable(int row, int column) {
		var columnDefinition = columns.get(column);
		// Editable only when the column has a cell factory and the data model's shouldExpand
		// accepts this element and column.
		return (columnDefinition.getCellFactory() != null)
			&& elements.shouldExpand(getElement(row), column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// The edit is passed to the data model with element, column and value; this model stores
		// nothing itself.
		elements.processExtra(getElement(row), column, value);
	}
}
