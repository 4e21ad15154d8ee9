/*
 * Tree item that groups other items in an ordered, mutable child list and caches whether all of
 * those children report hasChildren.
 */
package com.alvero.ae.columns;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.util.ArrayList;

public final class GroupNode extends Item {

  public GroupNode(@NotNull String name) {
    setName(name);
  }

  @NotNull
  public ArrayList<Item> getChildren() {
    return children;
  }

  /**
   * True only when every child's hasChildren is true, and true when there are no children. The
   * result is cached until invalidateCache, so a change to the live children list or to a child's
   * flag needs that call before the next read.
   */
  @Override
  public boolean hasChildren() {
    if (visibleCache == null) {
      boolean value = true;
      for (Item child : children) {
        if (!child.hasChildren()) {
          value = false;
          break;
        }
      }
      visibleCache = value;
    }
    return visibleCache;
  }

  public void invalidateCache() {
    visibleCache = null;
  }

  private final @NotNull ArrayList<Item> children = new ArrayList<>();
  private @Nullable Boolean visibleCache;
}
