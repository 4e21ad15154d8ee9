/*
 * Menu action bound to the forceGc setting that asks the connected agent to run garbage collection
 * in the profiled application, shown in its popup as a single entry with a tooltip.
 */
package com.alvero.ae.agent;

import com.alvero.ui.MenuIcons;
import com.alvero.ui.Tooltip;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;

final class ForceGcAction extends ProfilingMenuAction {
    public ForceGcAction(@NotNull ConfigContext controller) {
        super(controller);
        bindSetting(getSettings().forceGc);
    }

    @Override
    public void perform(@NotNull ActionContext actionContext) {
        // Like the other simple agent actions, the call goes through runAction rather than being
        // invoked directly.
        runAction(agent::forceGc);
    }

    @NotNull
    public ForceGcPanel createForceGcPanel() {
        return new ForceGcPanel(context);
    }

    @NotNull
    @Override
    public ActionItem createPopupComponent() {
        return createForceGcPanel();
    }

    static final class ForceGcPanel extends ActionItem {
        public ForceGcPanel(@NotNull ConfigContext controller) {
            super(controller);
            final Tooltip tooltip = new Tooltip();
            ActionEntry entry = new ActionEntry(getOwner(), "Force garbage collection", tooltip,
                    MenuIcons.excessiveGc);
            tooltip.addText("Run garbage collector in the profiled application.");
            add(entry);
        }

        /**
         * The entry, icon and tooltip never change, so there is nothing to update.
         */
        @Override
        protected void updateState() {}
    }

}
