package com.alvero.ui.tree;

import com.alvero.ae.tree.AbstractListModel;
import com.alvero.annotations.NotNull;

/**
 * Walks a tree model depth-first, loading children as it goes, until visit answers false.
 */
public abstract class NodeVisitor<T> {
  @NotNull
  private final AbstractListModel<T> store;

  protected NodeVisitor(@NotNull AbstractListModel<T> store) {
    this.store = store;
  }

  /** Returns false to end the walk. */
  protected abstract boolean visit(@NotNull Object node);

  public final void walk() {
    // A null parent asks the store for the top-level rows.
    for (T root : store.getAllChildren(null)) {
      if (!walk(root)) return;
    }
  }

  private boolean walk(@NotNull T node) {
    // The parent is visited before its children; a false answer stops the whole walk, not just
    // this branch.
    if (!visit(node)) return false;
    for (T child : store.getAllChildren(node)) {
      if (!walk(child)) return false;
    }
    return true;
  }
}
