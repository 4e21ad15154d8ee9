/*
 * Back-traces action for a selected method in allocation data, with its own label, description and
 * the Ctrl+Shift+M shortcut. It enables only when there is a selection, no diff base, and both an
 * allocation node and a call node in context.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextQueries;
import com.alvero.ui.context.MenuKeys;

public final class MethodBackTracesAction extends BackTraceAction {
  public MethodBackTracesAction() {
    setName("Method Back Traces{k}");
    setDescription("View back traces of the selected method. Available when snapshot has recorded allocations.");
    setAcceleratorFromText("control shift M");
  }

  @Override
  public void updateEnabled(@NotNull ActionContext ctx) {
    setEnabled(ctx.has(MenuKeys.SELECTION)
        && ContextQueries.getDiffBase(ctx) == null
        && ContextQueries.getAllocationNode(ctx) != null
        && ContextQueries.getCallNode(ctx) != null);
  }
}
