/*
 * A leaf node that shows a fixed name in muted text under a TargetNode. Its id is the parent id, a
 * slash and the name. It reports priority -2 and sorts case-insensitively by name among other
 * NamedNodes.
 */
package com.alvero.ak.apps;

import com.alvero.ui.Row;
import com.alvero.ui.Style;
import com.alvero.ak.table.CellState;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

public class NamedNode extends Node {
  private final @NotNull String name;
  public final @NotNull TargetNode parent;

  public NamedNode(@NotNull String name, @NotNull TargetNode parent) {
    this.name = name;
    this.parent = parent;
  }

  @Override
  @NotNull String getId() {
    return parent.getId() + "/" + this.name;
  }

  @Override
  @NotNull Node [] createChildren(@NotNull ViewState st) {
    return NO_CHILDREN;
  }

  @Override
  void describe(@NotNull CellState<? extends Node> state, @NotNull Row r) {
    r.append(name, Style.MUTED_TEXT);
  }

  @Override
  int getPriority() {
    // Below the default priority of 0 that Node returns.
    return -2;
  }

  @Override
  public int compareByName(@NotNull Node node) {
    // Any other node type fails through Checks.fail before the cast.
    if (!(node instanceof NamedNode)) {
      Checks.fail();
    }
    return name.compareToIgnoreCase(((NamedNode)node).name);
  }
}
