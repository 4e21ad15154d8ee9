/*
 * Asks the profile collector for an immediate refresh and supplies a menu item labeled Refresh for
 * it. The action takes its descriptor from the shared descriptor set. newItem builds a RefreshItem
 * from the same context, whose tooltip repeats the action's purpose.
 */
package com.alvero.ae.agent;

import com.alvero.annotations.NotNull;
import com.alvero.ui.Icons;
import com.alvero.ui.Tooltip;
import com.alvero.ui.action.UiActionEvent;
import com.alvero.ui.profiling.collector.ProfileCollector;

/**
 * Immediately receive profiling data from the profiled application and update the views.
 */
final class RefreshAction extends AgentAction {

    public RefreshAction(@NotNull final AgentContext uiContext) {
        super(uiContext);
        setDescriptor(getDescriptors().refresh);
    }

    @Override
    public void perform(@NotNull final UiActionEvent e) {
        final ProfileCollector profileCollector = context.getProfileCollector();
        // Calls the collector directly rather than going through runAction as the reset actions
        // do.
        profileCollector.refreshNow();
    }

    @NotNull
    @Override
    public RefreshItem newItem() {
        return new RefreshItem(context);
    }

    static final class RefreshItem extends ActionItem {

        public RefreshItem(@NotNull final AgentContext uiContext) {
            super(uiContext);
            final Tooltip tooltip = new Tooltip();
            final ProfilingMenuItem menuItem = new ProfilingMenuItem(
                    getUiContext(),
                    "Refresh",
                    tooltip,
                    Icons.GENERIC_ACTION
            );
            tooltip.setText("Immediately receive profiling data from the profiled application and update the views.");
            add(menuItem);
        }

        @Override
        protected void prepare() {
        }
    }
}
