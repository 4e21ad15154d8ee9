/*
 * Menu action that expands every expandable node of the DataView it is invoked on. beforeAction
 * decides whether it is enabled, and performAction then does the expansion.
 */
package com.alvero.actions;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ak.table.DataView;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

final class ExpandAllAction extends MenuAction {
  ExpandAllAction(@NotNull String text) {
    setText(text);
  }

  @Override
  public void performAction(@NotNull ActionContext context) {
    // The unchecked cast relies on beforeAction having enabled the action only for a DataView
    // component; any other component would throw ClassCastException.
    final DataView tabs = (DataView)context.getComponent();
    tabs.expandAll();
  }

  @Override
  public void beforeAction(@NotNull ActionContext context) {
    final JComponent component = context.getComponent();
    // Disabled when the component is not a DataView, including null, or has nothing to expand.
    setEnabled(component instanceof DataView && ((DataView)component).hasExpandableChildren());
  }
}
