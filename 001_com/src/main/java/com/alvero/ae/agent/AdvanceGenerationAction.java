/*
 * Menu action that asks the connected profiling agent to advance the object generation number,
 * passing the reason "Marked by user". The constructor binds it to the advanceGeneration setting.
 * Its popup component is an AdvanceGenerationPanel with one entry and a fixed tooltip, and perform
 * routes the agent call through runAction.
 */
package com.alvero.ae.agent;

import com.alvero.ui.MenuIcons;
import com.alvero.ui.Tooltip;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;

final class AdvanceGenerationAction extends ProfilingMenuAction {
    public AdvanceGenerationAction(@NotNull ConfigContext controller) {
        super(controller);
        bindSetting(getSettings().advanceGeneration);
    }

    @Override
    public void perform(@NotNull ActionContext actionContext) {
        // The call is wrapped in the superclass runAction rather than invoked directly, and the
        // string goes to the agent as the reason for this advance.
        runAction(() -> agent.advanceGeneration("Marked by user"));
    }

    @NotNull
    public AdvanceGenerationPanel createAdvanceGenerationPanel() {
        return new AdvanceGenerationPanel(context);
    }

    @NotNull
    @Override
    public ActionItem createPopupComponent() {
        return createAdvanceGenerationPanel();
    }

    static final class AdvanceGenerationPanel extends ActionItem {
        public AdvanceGenerationPanel(@NotNull ConfigContext controller) {
            super(controller);
            final Tooltip tooltip = new Tooltip();
            ActionEntry entry = new ActionEntry(getOwner(), "Advance object generation number", tooltip,
                    MenuIcons.generations);
            tooltip.addText(
                "Use to advance current object generation number.\n" +
                    "Objects created since that moment will belong to\nthe next generation.\n\n" +
                    "Note that generations are also automatically advanced\n" +
                    "on capturing memory snapshots.");
            add(entry);
        }

        /**
         * The entry text, icon and tooltip are fixed at construction, so there is nothing to
         * refresh here.
         */
        @Override
        protected void updateState() {}
    }
}
