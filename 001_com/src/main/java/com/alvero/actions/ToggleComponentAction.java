/*
 * Menu action that toggles the DataView in the action context, enabled only when the context
 * component is a DataView that reports toggling enabled.
 */
package com.alvero.actions;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ak.table.DataView;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

final class ToggleComponentAction extends MenuAction {
  ToggleComponentAction(@NotNull String name) {
    super();
    setText(name);
  }

  @Override
  public void performAction(@NotNull ActionContext context) {
    ((DataView) context.getComponent()).toggle();
  }

  @Override
  public void beforeAction(@NotNull ActionContext context) {
    JComponent component = context.getComponent();
    // A component of any other type disables the action instead of failing the cast.
    this.setEnabled(component instanceof DataView && ((DataView) component).isToggleEnabled());
  }
}
