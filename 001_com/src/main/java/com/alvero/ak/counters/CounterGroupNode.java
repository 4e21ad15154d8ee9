/*
 * A branch in the counter legend tree whose emptiness is derived from its children and cached
 * until invalidateEmptyCache is called.
 */
package com.alvero.ak.counters;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CounterGroupNode extends LegendItem {
  @NotNull
  private final ArrayList<LegendItem> children = new ArrayList<>();

  @Nullable
  private Boolean emptyCache;

  public CounterGroupNode(@NotNull String name) {
    super();
    setName(name);
  }

  @NotNull
  public ArrayList<LegendItem> getChildren() {
    // Returns the live list, so adding children here does not clear the emptiness cache.
    return this.children;
  }

  @Override
  public boolean isEmpty() {
    // Computed once: the group is empty only if every child is empty, and a group with no children
    // counts as empty.
    if (emptyCache == null) {
      boolean result = true;
      for (LegendItem child : children) {
        if (!child.isEmpty()) {
          result = false;
          break;
        }
      }

      emptyCache = result;
    }

    return emptyCache;
  }

  public void invalidateEmptyCache() {
    emptyCache = null;
  }
}
