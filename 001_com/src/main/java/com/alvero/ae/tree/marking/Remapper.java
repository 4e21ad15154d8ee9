/*
 * Carries the selection from one tree table to another. A selected level-0 row maps to the first
 * row of the new table. Any other row and then its ancestors are tried nearest first, and the
 * first one with a match in the new table is selected there. Matching compares either element
 * identity or the keys from each table's key mapper.
 */
package com.alvero.ae.tree.marking;

import com.alvero.annotations.NotNull;
import com.alvero.grid.KeyMapper;
import com.alvero.grid.Selection;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.grid.Node;

import java.util.Set;
import java.util.function.Predicate;

public final class Remapper<ElementType> {

  public enum MatchMode {
    EQUALS, MAPPER
  }

  @NotNull
  private final AsyncTreeTable<ElementType> before;
  @NotNull
  private final AsyncTreeTable<ElementType> after;
  @NotNull
  private final MatchMode mode;

  public Remapper(@NotNull AsyncTreeTable<ElementType> before,
                  @NotNull AsyncTreeTable<ElementType> after,
                  @NotNull MatchMode mode) {
    before.checkState();
    after.checkState();
    this.before = before;
    this.after = after;
    this.mode = mode;
  }

  public void remap() {
    Selection beforeTreeRoots = before.getSelection();
    Selection newTreeRoots = Selection.create();

    for (Node<ElementType> row : (Set<Node<ElementType>>) beforeTreeRoots.getRows()) {
      // If the new table is empty, a level-0 row falls through to the matching loop.
      if (row.getLevel() == 0 && after.getRowCount() > 0) {
        newTreeRoots.add(after.getRow(0));
        continue;
      }
      // walk up the hierarchy to find any matches
      for (Node<ElementType> upperRow = row; upperRow != null; upperRow = upperRow.getParent()) {
        Node<ElementType> newRow = after.findRow(createMatcher(upperRow));
        if (newRow != null) {
          newTreeRoots.add(newRow);
          break;
        }
      }
    }
    // The selection is replaced as a whole; rows with no matching ancestor are dropped.
    after.setSelection(newTreeRoots);
  }

  @NotNull
  private Predicate<Node<ElementType>> createMatcher(@NotNull Node<ElementType> upperRow) {
    Predicate<Node<ElementType>> result;
    if (mode == MatchMode.EQUALS) {
      ElementType object = upperRow.getElement();
      result = x -> {
        ElementType other = x.getElement();
        // Reference identity, not equals.
        return other == object;
      };
    }
    else {
      // The key comes from the old table's mapper and is compared with equals against keys from
      // the new table's mapper.
      Object key = before.getKeyMapper().map(upperRow);
      KeyMapper<ElementType, ?> mapper = after.getKeyMapper();
      result = x -> {
        Object currentKey = mapper.map(x);
        return currentKey.equals(key);
      };
    }
    return result;
  }
}
