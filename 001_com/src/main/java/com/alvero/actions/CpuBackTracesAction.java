/*
 * Menu action for CPU method back traces. It is enabled only with a tab pane, CPU mode, no
 * selected thread, a database and a selectable method tree, and perform comes from
 * BackTraceAction.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ui.CostCategory;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.context.ContextQueries;
import com.alvero.ui.context.MenuKeys;

public final class CpuBackTracesAction extends BackTraceAction {

  public CpuBackTracesAction() {
    setName("Method Back Traces{k}");
    setDescription("View back traces of the selected method");
    setAcceleratorFromText("control shift M");
  }

  @Override
  public void updateEnabled(@NotNull ActionContext context) {
    setEnabled(context.has(MenuKeys.tabbedPane) && ContextQueries.requireMode(context) == CostCategory.CPU
            && ContextQueries.findSelectedThread(context) == null && ContextQueries.findInfo(context) != null
            && ContextQueries.findSelectableTree(context) != null);
  }
}
