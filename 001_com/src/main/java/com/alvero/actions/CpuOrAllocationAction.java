/*
 * Base for actions that apply only to the CPU and allocation cost categories. prepare is final: it
 * asks isAvailable first and calls the subclass's updateEnabled only when that returns true.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ui.CostCategory;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContextUtils;

public abstract class CpuOrAllocationAction extends AppAction {

    @Override
    public final void prepare(@NotNull ActionContext context) {
        // Availability is decided by cost category; other categories disable the action without
        // calling updateEnabled.
        if (isAvailable(context)) {
            updateEnabled(context);
        } else {
            setEnabled(false);
        }
    }

    public abstract void updateEnabled(@NotNull ActionContext context);

    /**
     * Overridable check; by default true only for CPU or ALLOCATIONS.
     */
    public boolean isAvailable(@NotNull ActionContext context) {
        CostCategory costCategory = ActionContextUtils.costCategory(context);
        return costCategory == CostCategory.CPU || costCategory == CostCategory.ALLOCATIONS;
    }
}
