/*
 * Base type for every node in the applications tree. Subclasses must supply their children, cell
 * rendering and a stable id. Actions, activation, header, footer and menu hooks default to doing
 * nothing. Sorting through compareTo delegates to compareByName, which returns 0 unless
 * overridden.
 */
package com.alvero.ak.apps;

import com.alvero.ui.Row;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.DataView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Node implements Comparable {
  /**
   * A shared empty array, returned by leaf nodes and used as the initial root list.
   */
  static final Node [] NO_CHILDREN = new Node [0];

  abstract @NotNull Node [] createChildren(@NotNull ViewState st);
  abstract void describe(@NotNull CellState<? extends Node> state, @NotNull Row r);
  abstract @NotNull String getId();

  void addActions(@NotNull ActionGroup group) {}

  void onActivate(@Nullable String arg) {}

  public void activate() {
    // The public entry activates with a null argument.
    onActivate(null);
  }

  public void addFooter(@NotNull DataView<Node> view) {}

  public void addHeader(@NotNull DataView<Node> v) {}

  int getPriority() {
    return 0;
  }

  public int compareByName(@NotNull Node node) {
    return 0;
  }

  public void addMenu(@NotNull DataView<Node> view) {}

  @Override
  public int compareTo(@NotNull Object o) {
    // The cast throws ClassCastException for an argument that is not a Node.
    return compareByName((Node)o);
  }
}
