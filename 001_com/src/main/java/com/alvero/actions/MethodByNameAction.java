/*
 * CPU variant of the method-by-name action, built on the same icon set and view factory as its
 * parent, with Ctrl+Shift+N as its shortcut.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ui.CostCategory;
import com.alvero.ui.IconSet;
import com.alvero.ui.ViewFactory;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextQueries;

public final class MethodByNameAction extends AbstractMethodByNameAction {
  public MethodByNameAction(@NotNull IconSet iconSet, @NotNull ViewFactory viewFactory) {
    super(iconSet, viewFactory);
    setName("Method by Name...{N}");
    setDescription("Find method by name and show its merged callees");
    setAcceleratorFromText("control shift N");
  }

  @Override
  public void prepare(@NotNull ActionContext ctx) {
    // All three must hold: a method in context, the CPU cost category, and a matching method.
    // Unlike the allocation variant, this check makes no database lookup.
    setEnabled(ContextQueries.getMethod(ctx) != null
        && ContextQueries.getCostCategory(ctx) == CostCategory.CPU
        && ContextQueries.getMatchingMethod(ctx) != null);
  }
}
