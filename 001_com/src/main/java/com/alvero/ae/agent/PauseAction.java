/*
 * Toggles pausing of the profile collector and supplies a menu item for it. perform flips the
 * collector's paused flag, and updateState shows that flag as the action's selected state. newItem
 * builds a PauseItem from the same context.
 */
package com.alvero.ae.agent;

import com.alvero.annotations.NotNull;
import com.alvero.ui.Icons;
import com.alvero.ui.Tooltip;
import com.alvero.ui.action.UiActionEvent;
import com.alvero.ui.profiling.collector.ProfileCollector;

/**
 * Pause receiving profiling data from the profiled application.
 */
final class PauseAction extends AgentAction {

    public PauseAction(@NotNull final AgentContext uiContext) {
        super(uiContext);
        setDescriptor(getDescriptors().pause);
    }

    @Override
    public void perform(@NotNull final UiActionEvent e) {
        final ProfileCollector profileCollector = context.getProfileCollector();
        // Flips the current state, so successive invocations alternate between paused and
        // receiving.
        profileCollector.setPaused(!profileCollector.isPaused());
    }

    @NotNull
    @Override
    public PauseItem newItem() {
        return new PauseItem(context);
    }

    @Override
    public void updateState(@NotNull final UiActionEvent e) {
        super.updateState(e);
        // Read after the superclass update so the checked state always matches the collector.
        setSelected(context.getProfileCollector().isPaused());
    }

    static final class PauseItem extends ActionItem {

        public PauseItem(@NotNull final AgentContext uiContext) {
            super(uiContext);
            final Tooltip tooltip = new Tooltip();
            final ProfilingMenuItem menuItem = new ProfilingMenuItem(
                    getUiContext(),
                    "Pause",
                    tooltip,
                    Icons.GENERIC_ACTION
            );
            tooltip.setText("Stop/start receiving data from the profiled application.");
            add(menuItem);
        }

        @Override
        protected void prepare() {
        }
    }
}
