package com.alvero.ae.tree.marking;

import com.alvero.ui.tree.TreeGrid;
import com.alvero.ui.tree.TreeRow;
import com.alvero.ui.tree.Trees;

import java.util.function.Function;

public final class Unmarker<T> implements Function<TreeGrid<T>,TreeGrid<T>> {

  @Override
  public TreeGrid<T> apply(TreeGrid<T> grid) {
    return clearMarks(grid);
  }

  /**
   * Collapses every row of the source before copying, so the source itself is modified and the
   * returned copy starts with no expanded rows.
   */
  public TreeGrid<T> clearMarks(TreeGrid<T> sourceTree) {
    for (TreeRow<T> row : sourceTree.getRows()) {
      row.setExpanded(false);
    }
    TreeGrid<T> result = Trees.copy(sourceTree);
    return result;
  }
}
