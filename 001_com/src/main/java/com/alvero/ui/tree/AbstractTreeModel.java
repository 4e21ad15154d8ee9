package com.alvero.ui.tree;

import com.alvero.annotations.NotNull;
import com.alvero.ae.tree.AbstractListModel;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;

/**
 * A tree table model with its columns whose subclasses give the rows through typed hooks: allRows
 * for the top level, childRows for the rows under a parent and valueOf for a row's key. Like
 * {@link com.alvero.ae.tree.ElementTreeModel2}, it keeps its columns; its add is not named
 * addColumn, so a subclass nested in a panel still reaches the panel's own addColumn.
 */
public abstract class AbstractTreeModel<T> extends AbstractListModel<T> {
  @NotNull
  private final ColumnSet<T> columns = new ColumnSet<>();

  protected AbstractTreeModel(@NotNull T[] elements) {
    super(elements);
  }

  public final TreeColumn<T> add(@NotNull TreeColumn<T> column) {
    return columns.add(column);
  }

  @NotNull
  public final ColumnSet<T> getColumnSet() {
    return columns;
  }

  /**
   * The same set as getColumnSet; both names reach one field.
   */
  @NotNull
  public final ColumnSet<T> getColumns() {
    return columns;
  }

  @NotNull
  public Object valueOf(@NotNull T row) {
    // By default a row is its own key.
    return row;
  }

  @NotNull
  protected T[] allRows() {
    return elements;
  }

  @NotNull
  protected T[] childRows(@NotNull T parent) {
    // By default every parent's children are the full element array, the same as the top level.
    return elements;
  }

  @Override
  @NotNull
  public final Object keyOf(@NotNull T element) {
    // Final, like the other base hooks here, so the typed hooks are the only way to change them.
    return valueOf(element);
  }

  @Override
  @NotNull
  protected final Object[] getRootItems() {
    return allRows();
  }

  @Override
  @NotNull
  @SuppressWarnings("unchecked")
  protected final Object[] getChildren(@NotNull Object element) {
    // The cast is not checked here, since T is erased.
    return childRows((T) element);
  }
}
