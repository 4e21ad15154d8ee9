/*
 * Menu action that excludes one call-tree node and everything beneath it from CPU analysis. It
 * opens the resulting session as a new filtered view. prepare enables it for a CPU view with a
 * thread and a root node, no focused item, and a selected call node that is not the root frame.
 * perform passes that node to ReachabilityTracker.exclude inside a cancellable BackgroundTask,
 * takes the session from a TimerHolder, and builds tabs with CpuFilterFactory.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.Database;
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

public final class ExcludeSubtreeAction extends AppAction {
    @NotNull
    private final ServiceComponent snapshot;

    public ExcludeSubtreeAction(@NotNull ServiceComponent snapshot) {
        this.snapshot = snapshot;
        setName("Exclude Subtree");
        setDescription("Ignore CPU usage of particular call tree");
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
        final ViewContext view = ctx.require(MenuKeys.VIEW);
        final Database database = view.getDatabase();
        // require is used here and get in prepare, since prepare has already disabled the action
        // when no call node is present.
        final CallFrame fi = ctx.require(MenuKeys.CALL_NODE);

        final TimerHolder<ProfilingSession> holder = new TimerHolder<>();
        new BackgroundTask(
                "Calculating...",
                0,
                indicator -> {
                    indicator.setCancellable(true);
                    holder.set(ReachabilityTracker.exclude(ctx.get(MenuKeys.TRACKER),
                            database.getState(),
                            fi));
                });
        // The session is read once into a local, so the null check and the build step use the same
        // value.
        final ProfilingSession cpuSession = holder.get();
        if (cpuSession == null) {
            return;
        }
        CpuFilterFactory.create(snapshot, database, cpuSession).build(view.getTabs());
    }

    @Override
    public void prepare(@NotNull ActionContext ctx) {
        final CallFrame fi = ctx.get(MenuKeys.CALL_NODE);
        setEnabled(ContextHelper.getThread(ctx) != null
                && ContextHelper.getCostCategory(ctx) == CostCategory.CPU
                && ContextHelper.getFocusedItem(ctx) == null
                && ContextHelper.getRootNode(ctx) != null
                && fi != null
                && fi.getIndex() != CallFrame.INDEX_ROOT);
    }
}
