/*
 * CPU counterpart of the allocation merged-callees action, sharing its label and the Ctrl+M
 * shortcut.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ui.CostCategory;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextQueries;

public final class MethodMergedCalleesAction extends MergedCalleesAction {
  public MethodMergedCalleesAction() {
    setName("Method Merged Callees{C}");
    setDescription("View merged callees of the selected method");
    setAcceleratorFromText("control M");
  }

  @Override
  public void updateEnabled(@NotNull ActionContext ctx) {
    // Enabled only for the CPU cost category outside a diff comparison, and only when both a
    // method and a call node are in context.
    setEnabled(ContextQueries.getCostCategory(ctx) == CostCategory.CPU
        && ContextQueries.getDiffBase(ctx) == null
        && ContextQueries.getMethod(ctx) != null
        && ContextQueries.getCallNode(ctx) != null);
  }
}
