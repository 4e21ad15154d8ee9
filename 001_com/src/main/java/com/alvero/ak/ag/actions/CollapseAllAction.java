/*
 * Menu action that collapses every node of the given tree through NodeTree.collapseAll, ignoring
 * the action context.
 */
package com.alvero.ak.ag.actions;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.tree.model.NodeTree;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class CollapseAllAction extends MenuAction {

  @NotNull
  private final NodeTree<?> tree;

  public CollapseAllAction(final @NotNull Icon icon, final @NotNull NodeTree<?> tree) {
    this.tree = tree;

    setText("Collapse All");
    setShortDescription("Collapse all nodes");
    setSmallIcon(icon);
    // SUBTRACT in the keystroke string is the numeric-keypad minus key, held down with control.
    setAcceleratorText("control SUBTRACT");
  }

  @Override
  public void performAction(final @NotNull ActionContext context) {
    tree.collapseAll();
  }

}
