/*
 * Menu action for a CPU call tree view that computes a profiling session with the selected method
 * excluded, then opens it as a filtered view. prepare enables it only when there is a thread, a
 * CPU cost category, a root node and a selected method, and no item is focused. perform runs
 * ReachabilityTracker.exclude inside a cancellable BackgroundTask, carries the session out through
 * a TimerHolder, and hands it to CpuFilterFactory to build tabs.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ReachabilityTracker;
import com.alvero.support.TimerHolder;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.CostCategory;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextHelper;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.view.ViewContext;

public final class ExcludeMethodAction extends AppAction {
    @NotNull
    private final ServiceComponent snapshot;

    public ExcludeMethodAction(@NotNull ServiceComponent snapshot) {
        this.snapshot = snapshot;
        setName("Exclude Method");
        setDescription("Ignore CPU usage of particular method");
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
        final ViewContext view = ctx.require(MenuKeys.VIEW);
        // prepare disables the action when no method is selected, so this required check expects a
        // non-null method.
        final MethodInfo method = Preconditions2.required(ContextHelper.getSelectedMethod(ctx));
        final Database database = view.getDatabase();
        // The holder carries the session out of the task's lambda, because a lambda can only
        // capture effectively final locals.
        final TimerHolder<ProfilingSession> holder = new TimerHolder<>();
        new BackgroundTask("Calculating...",
                0,
                indicator -> {
                    indicator.setCancellable(true);
                    holder.set(ReachabilityTracker.exclude(ctx.get(MenuKeys.TRACKER),
                            database.getState(),
                            method));
                });

        // The holder is read right after the task is constructed. A null result ends the action
        // without opening a tab.
        if (holder.get() == null) {
            return;
        }
        CpuFilterFactory.create(snapshot, database, holder.get()).build(view.getTabs());
    }

    @Override
    public void prepare(@NotNull ActionContext ctx) {
        setEnabled(ContextHelper.getThread(ctx) != null
                && ContextHelper.getCostCategory(ctx) == CostCategory.CPU
                && ContextHelper.getFocusedItem(ctx) == null
                && ContextHelper.getRootNode(ctx) != null
                && ContextHelper.getSelectedMethod(ctx) != null);
    }
}
