package com.alvero.ui.tree;

import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.annotations.NotNull;

/**
 * The scroll pane of a small tree table, such as the counter selection tree. With fitViewport set
 * it fits its viewport edge to edge, without the pane's own border gaps (the twin sets
 * TableScrollPane.compact; here it is the labelVisible flag that the scroll-pane border reads).
 */
public final class TreeStyle extends TableScrollPane {
  public boolean fitViewport;

  public TreeStyle(@NotNull ActionGroup<?> table) {
    super(table);
  }

  @Override
  public void addNotify() {
    // Before super.addNotify, so the border sees it; |= never clears a flag already set. Later
    // changes wait for the next addNotify.
    labelVisible |= fitViewport;
    super.addNotify();
  }
}
