/*
 * Method-by-name action for allocation data. It hands the icon set and view factory to its parent
 * and enables itself only when three things hold: the snapshot has a heap part, its allocation
 * profiling mode counts as tracking, and the current cost category is allocations.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.AllocationModes;
import com.alvero.snapshot.Database;
import com.alvero.allocation.Heap;
import com.alvero.ui.CostCategory;
import com.alvero.ui.IconSet;
import com.alvero.ui.ViewFactory;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextQueries;

public final class AllocationMethodByNameAction extends AbstractMethodByNameAction {
  public AllocationMethodByNameAction(@NotNull IconSet iconSet, @NotNull ViewFactory viewFactory) {
    super(iconSet, viewFactory);
    setName("Method by Name...{N}");

    setDescription("Find method by name and show its merged callees. Available when snapshot has recorded allocations.");

    setAcceleratorFromText("control shift N");
  }

  @Override
  public void prepare(@NotNull ActionContext ctx) {
    Database database = ContextQueries.getDatabase(ctx);
    // A missing database and a database without a heap part both leave heap null, so one check
    // covers both and disables the action before the mode is looked up.
    Heap heap = database != null ? database.getMemPart() : null;
    if (heap == null) {
      setEnabled(false);
      return;
    }

    // The database is non-null here because the heap was read from it.
    setEnabled(AllocationModes.isTrackingMode(database.getAllocationProfilingMode())
        && isAllocations(ContextQueries.getCostCategory(ctx)));
  }

  private static boolean isAllocations(@NotNull CostCategory costCategory) {
    return costCategory == CostCategory.ALLOCATIONS;
  }
}
