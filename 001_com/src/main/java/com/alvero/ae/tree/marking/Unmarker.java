/*
 * Function that collapses every row returned by getRows, changing the input table in place, and
 * then returns a ScrollFlags copy of it.
 */
package com.alvero.ae.tree.marking;

import com.alvero.grid.AsyncTreeTable;
import com.alvero.grid.Node;
import com.alvero.grid.ScrollFlags;

import java.util.function.Function;

public final class Unmarker<T> implements Function<AsyncTreeTable<T>,AsyncTreeTable<T>> {

  @Override
  public AsyncTreeTable<T> apply(AsyncTreeTable<T> grid) {
    return clearMarks(grid);
  }

  public AsyncTreeTable<T> clearMarks(AsyncTreeTable<T> sourceTree) {
    for (Node<T> row : sourceTree.getRows()) {
      row.setExpanded(false);
    }
    return ScrollFlags.copy(sourceTree);
  }
}
