package com.alvero.ui.tree;

import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.annotations.NotNull;

/**
 * A tree model over rows given by the subclass: the roots from newElementArray, the children from
 * getChildren; isExpandable is the leaf test. emptyItems is the empty array the model was made with,
 * for a row without children. Used as it is, it is an empty model with its column set (the header
 * model) until the table is given the real rows.
 */
public class TreeRowModel<T> extends ElementTreeModel2<T> {
  @NotNull
  protected final T[] emptyItems;

  public TreeRowModel(@NotNull T[] emptyItems) {
    super(emptyItems);
    // Kept so a row without children can return this shared array rather than a new one.
    this.emptyItems = emptyItems;
  }

  /** The column set, under the name the hot spot table reads it by. */
  @NotNull
  public final com.alvero.ae.tree.ColumnSet<T> getHeaderModel() {
    // The same set as getColumns.
    return getColumns();
  }

  /** Whether the row is a leaf; the model's own test unless a subclass knows better. */
  @SuppressWarnings("unchecked")
  protected boolean isExpandable(@NotNull Object row) {
    return super.computeIsLeaf((T) row);
  }

  @Override
  protected boolean computeIsLeaf(@NotNull T element) {
    // Leaf checks go through isExpandable, so a subclass overrides that one, not this.
    return isExpandable(element);
  }
}
