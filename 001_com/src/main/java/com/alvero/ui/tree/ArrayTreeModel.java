package com.alvero.ui.tree;

import com.alvero.annotations.NotNull;
import com.alvero.ae.tree.AbstractListModel;

/**
 * A flat list model whose rows a subclass gives through getItems, read again on every refresh:
 * {@link AbstractListModel} does the work, with getItems as its root items.
 */
public abstract class ArrayTreeModel<T> extends AbstractListModel<T> {
  protected ArrayTreeModel(@NotNull T[] elements) {
    super(elements);
  }

  @NotNull
  protected Object[] getItems() {
    // By default the array given at construction; override to supply the rows afresh on each
    // refresh.
    return elements;
  }

  @Override
  @NotNull
  protected Object[] getRootItems() {
    return getItems();
  }
}
