/*
 * Resets CPU profiling in the agent and lets profiling continue, in the same way as the allocation
 * reset. perform routes the client's resetCpuProfiling method through the inherited runAction.
 * newItem builds a ResetCpuItem with the CPU reset icon and a tooltip about clearing data.
 */
package com.alvero.ae.agent;

import com.alvero.annotations.NotNull;
import com.alvero.ui.Icons;
import com.alvero.ui.Tooltip;
import com.alvero.ui.action.UiActionEvent;

/**
 * CPU profiling. Reset and continue.
 */
final class ResetCpuAction extends AgentAction {

    public ResetCpuAction(@NotNull final AgentContext uiContext) {
        super(uiContext);
        setDescriptor(getDescriptors().resetCpuProfiling);
    }

    @Override
    public void perform(@NotNull final UiActionEvent e) {
        // Binds the current agentClient when the reference is created; the request runs only
        // through runAction.
        runAction(agentClient::resetCpuProfiling);
    }

    @NotNull
    @Override
    public ResetCpuItem newItem() {
        return new ResetCpuItem(context);
    }

    static final class ResetCpuItem extends ActionItem {

        public ResetCpuItem(@NotNull final AgentContext uiContext) {
            super(uiContext);
            final Tooltip tooltip = new Tooltip();
            final ProfilingMenuItem menuItem = new ProfilingMenuItem(
                    getUiContext(),
                    "Reset CPU profiling",
                    tooltip,
                    Icons.RESET_CPU
            );
            tooltip.setText("Clear data and continue profiling.");
            add(menuItem);
        }

        @Override
        protected void prepare() {
        }
    }
}
