package com.alvero.ae.methodlist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.ElementFilter;
import com.alvero.ae.tree.TreeColumn;

/**
 * A TreeRowModel whose rows come from loadRoots and loadChildren; a row is known by its path
 * (toPath), so expanded rows are found again after the tree is rebuilt.
 */
abstract class CallTree extends TreeRowModel {

  protected CallTree(@Nullable ElementFilter<? super CallEntry> filter) {
    super(filter);
  }

  @NotNull
  protected abstract Object[] loadRoots();

  @NotNull
  protected abstract Object[] loadChildren(@NotNull Object node);

  @Override
  @NotNull
  protected Object[] getElements() {
    // Roots are loaded again on every call; nothing is kept between calls.
    return loadRoots();
  }

  @Override
  @NotNull
  protected Object[] getChildElements(@NotNull Object element) {
    // Children likewise: every request goes to loadChildren.
    return loadChildren(element);
  }

  @Override
  @NotNull
  public Object wrapElement(@NotNull Object element) {
    return toPath(element);
  }

  /** The row's identity; the row itself unless a subclass knows a path for it. */
  @NotNull
  public Object toPath(@NotNull Object node) {
    // Overrides must give the same key for the same row on every rebuild, or expanded rows are not
    // found again afterwards.
    return node;
  }

  @NotNull
  public CallEntry[] getChildNodes(@NotNull CallEntry parent) {
    return getAllChildren(parent);
  }

  @Nullable
  public CallEntry getParentNode(@NotNull CallEntry node) {
    return getParent(node);
  }

  @NotNull
  public ColumnSet<CallEntry> getSortOrder() {
    return getSortState();
  }

  public void setSortOrder(@NotNull TreeColumn<CallEntry> column) {
    setSortState(column);
  }
}
