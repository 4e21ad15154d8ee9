package com.alvero.ae.agent;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.MonitorProfilingMode;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.Tooltip;
import com.alvero.ui.context.ActionContext;

/**
 * Menu action that toggles monitor profiling. The new mode is always the opposite of the status
 * read when clicked.
 */
final class MonitorProfilingOption extends ProfilingMenuAction {
    public MonitorProfilingOption(@NotNull ConfigContext context) {
        super(context);
    }

    @Override
    public void apply(@NotNull ActionContext ctx) {
        // The mode is fixed here, so the lambda sends the value chosen at click time and does not
        // read the status again later.
        MonitorProfilingMode newMode = (context.getProfilingStatus().isMonitorProfiling())
            ? MonitorProfilingMode.MONITOR_MODE_OFF
            : MonitorProfilingMode.MONITOR_MODE_ON;

        runAction(() -> agent.setMonitorProfilingMode(newMode));
    }

    @Override
    public void refresh(@NotNull ActionContext ctx) {
        super.refresh(ctx);

        ProfilingSettings settings = getSettings();

        // The icon shows the current state: the on icon while monitor profiling runs.
        if (context.getProfilingStatus().isMonitorProfiling()) {
            setActionIcon(settings.monitorProfilingOnIcon);
        } else {
            setActionIcon(settings.monitorProfilingOffIcon);
        }
    }

    @NotNull
    public MonitorProfilingItem createMonitorItem() {
        return new MonitorProfilingItem(context);
    }

    @Override
    @NotNull
    public ActionItem createPopupComponent() {
        return createMonitorItem();
    }

    static final class MonitorProfilingItem extends ActionItem {
        @NotNull
        private final ActionButton monitorItem;

        public MonitorProfilingItem(@NotNull ConfigContext context) {
            super(context);
            
            Tooltip tooltip = new Tooltip();
            // The title starts empty. updateTitle fills in the Start or Stop text from the status.
            this.monitorItem = new ActionButton(getSettings(), "", tooltip, MenuIcons.ProfilingIcons.monitorProfiling);

            tooltip.addText("Find thread synchronization issues (waiting, blocking).");

            add(this.monitorItem);
        }

        /**
         * The title names what a click would do, not the current state.
         */
        @Override
        protected void updateTitle() {
            if (context.getProfilingStatus().isMonitorProfiling()) {
                this.monitorItem.setTitle("Stop monitor profiling");
            } else {
                this.monitorItem.setTitle("Start monitor profiling");
            }
        }
    }
}
