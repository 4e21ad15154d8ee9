/*
 * Menu action that narrows CPU analysis to the selected call-tree node and its subtree, then shows
 * the result as a new filtered view. prepare requires a CPU view with a thread and a root node, no
 * focused item, and a selected call node other than the root frame. perform hands the node to
 * ReachabilityTracker.focus in a cancellable BackgroundTask, reads the session from a TimerHolder,
 * and passes it to CpuFilterFactory to build tabs.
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

public final class FocusOnSubtreeAction extends AppAction {
    @NotNull
    private final ServiceComponent snapshot;

    public FocusOnSubtreeAction(@NotNull ServiceComponent snapshot) {
        this.snapshot = snapshot;
        setName("Focus on Subtree");
        setDescription("Analyze CPU usage of particular call tree");
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
        final ViewContext view = ctx.require(MenuKeys.VIEW);
        final Database database = view.getDatabase();
        // require fits here because prepare has already checked that a call node is present.
        final CallFrame fi = ctx.require(MenuKeys.CALL_NODE);

        final TimerHolder<ProfilingSession> holder = new TimerHolder<>();

        new BackgroundTask(
                "Calculating...",
                0,
                indicator -> {
                    indicator.setCancellable(true);
                    holder.set(ReachabilityTracker.focus(ctx.get(MenuKeys.TRACKER),
                            database.getState(),
                            fi));
                });

        // The result is read once after the task, so the null check and the build step see the
        // same session.
        final ProfilingSession session = holder.get();
        if (session == null) {
            return;
        }
        CpuFilterFactory.create(snapshot, database, session).build(view.getTabs());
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
