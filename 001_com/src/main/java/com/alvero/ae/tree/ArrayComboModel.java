/*
 * Tree model built from an array whose newElementArray hands back the stored elements field
 * instead of building a new array.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;

public class ArrayComboModel<T> extends ElementTreeModel2<T> {
  public ArrayComboModel(@NotNull T[] elements) {
    super(elements);
  }

  @Override
  @NotNull protected T[] newElementArray() {
    return elements;
  }
}
