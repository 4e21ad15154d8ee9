/*
 * Allocation-side merged-callees action: it sets its label, its description and the Ctrl+M
 * shortcut, and leaves the rest of the work to its parent.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextQueries;

public final class AllocationMergedCalleesAction extends MergedCalleesAction {
  public AllocationMergedCalleesAction() {
    setName("Method Merged Callees{C}");
    setDescription("View merged callees of the selected method. Available when snapshot has recorded allocations.");
    setAcceleratorFromText("control M");
  }

  @Override
  public void updateEnabled(@NotNull ActionContext ctx) {
    // Enabled only when no diff base is set and the context holds both an allocation node and a
    // call node; the CPU variant checks for a method instead of an allocation node.
    setEnabled(ContextQueries.getDiffBase(ctx) == null
        && ContextQueries.getAllocationNode(ctx) != null
        && ContextQueries.getCallNode(ctx) != null);
  }
}
