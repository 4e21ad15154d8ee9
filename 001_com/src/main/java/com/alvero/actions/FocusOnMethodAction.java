/*
 * Menu action that restricts CPU analysis to the selected method and opens the result as a new
 * filtered view. It is enabled under the same rules as method exclusion: a CPU view with a thread,
 * a root node and a selected method, and no focused item. perform calls ReachabilityTracker.focus
 * in a cancellable BackgroundTask, and the session comes back through a TimerHolder. A non-null
 * session goes to CpuFilterFactory, which builds tabs.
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

public final class FocusOnMethodAction extends AppAction {
    @NotNull
    private final ServiceComponent snapshot;

    public FocusOnMethodAction(@NotNull ServiceComponent snapshot) {
        this.snapshot = snapshot;
        setName("Focus on Method");
        setDescription("Analyze CPU usage of particular method only");
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
        final ViewContext view = ctx.require(MenuKeys.VIEW);
        final Database database = view.getDatabase();
        // prepare enables the action only when a method is selected, so required is expected to
        // receive a non-null value here.
        final MethodInfo mi = Preconditions2.required(ContextHelper.getSelectedMethod(ctx));

        final TimerHolder<ProfilingSession> holder = new TimerHolder<>();
        new BackgroundTask("Calculating...",
                0,
                indicator -> {
                    indicator.setCancellable(true);
                    holder.set(ReachabilityTracker.focus(ctx.get(MenuKeys.TRACKER),
                            database.getState(),
                            mi));
                });

        // A null value in the holder after the task means no session was stored, and the action
        // stops without touching the view's tabs.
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
