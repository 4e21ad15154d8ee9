/*
 * Resets allocation profiling in the agent and lets profiling continue, and supplies a menu item
 * for it. perform passes the client's resetAllocationProfiling method to the inherited runAction.
 * newItem builds a ResetAllocationItem with its own icon and a tooltip saying data is cleared and
 * profiling goes on.
 */
package com.alvero.ae.agent;

import com.alvero.annotations.NotNull;
import com.alvero.ui.Icons;
import com.alvero.ui.Tooltip;
import com.alvero.ui.action.UiActionEvent;

/**
 * Allocation profiling. Reset and continue.
 */
final class ResetAllocationAction extends AgentAction {

    public ResetAllocationAction(@NotNull final AgentContext uiContext) {
        super(uiContext);
        setDescriptor(getDescriptors().resetAllocationProfiling);
    }

    @Override
    public void perform(@NotNull final UiActionEvent e) {
        // The method reference binds the current agentClient here; the request itself is made only
        // through runAction.
        runAction(agentClient::resetAllocationProfiling);
    }

    @NotNull
    @Override
    public ResetAllocationItem newItem() {
        return new ResetAllocationItem(context);
    }

    static final class ResetAllocationItem extends ActionItem {

        public ResetAllocationItem(@NotNull final AgentContext uiContext) {
            super(uiContext);
            final Tooltip tooltip = new Tooltip();
            final ProfilingMenuItem menuItem = new ProfilingMenuItem(
                    getUiContext(),
                    "Reset object allocation profiling",
                    tooltip,
                    Icons.RESET_ALLOCATIONS
            );
            tooltip.setText("Clear data and continue profiling.");
            add(menuItem);
        }

        @Override
        protected void prepare() {
        }
    }
}
