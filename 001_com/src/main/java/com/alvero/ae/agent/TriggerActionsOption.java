/*
 * Menu action that opens a dialog for editing trigger actions. apply makes two agent calls, each
 * through an AgentTaskRunner: one for the advanced trigger support level and one for the current
 * triggers text. It turns the support level into a message and shows an AdvancedTriggersPanel
 * built from these, plus the agent's snapshot name format and the workspace's snapshot options.
 * Only a confirmed dialog leads to the edited triggers being serialized and sent to the agent
 * through runAction; cancelling sends nothing. The popup item is a fixed button whose tooltip
 * lists timer, CPU and memory events, and its title never changes.
 */
package com.alvero.ae.agent;

import com.alvero.annotations.NotNull;
import com.alvero.probes.triggers.Serialization;
import com.alvero.status.SupportLevel;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.Tooltip;
import com.alvero.ui.context.ActionContext;
import com.alvero.util.ConfigKey;
import com.alvero.util.NegativeValueException;
import com.alvero.util.NumberParser;

final class TriggerActionsOption extends ProfilingMenuAction {
    public TriggerActionsOption(@NotNull ConfigContext context) {
        super(context);

        // The icon is set once here; this class has no refresh override, so it does not change
        // with the profiling status.
        setActionIcon(getSettings().triggersIcon);
    }

    @Override
    public void apply(@NotNull ActionContext ctx) {
        SupportLevel advancedTriggersSupport = new AgentTaskRunner(agent).execute(
            (session, runner) -> agent.getTriggersSupport()
        );

        String advancedTriggersSupportMessage;

        switch (advancedTriggersSupport) {
            case ON:
                advancedTriggersSupportMessage = "On (absolutely no overhead)";
                break;

            case OFF:
                advancedTriggersSupportMessage = "Off";
                break;

            case UNSUPPORTED:
                // The VM name picks between two messages; for example, a name containing "OpenJ9"
                // gives the IBM JVM text.
                String vmName = NumberParser.nonNull(
                    context.getConnection().getRuntimeInfo().getSystemProperties().getValue(ConfigKey.JAVA_VM_NAME));
                if (vmName.contains("IBM") || vmName.contains("OpenJ9")) {
                    advancedTriggersSupportMessage = "This feature is not available in IBM JVM; it requires Oracle JDK or OpenJDK HotSpot";
                } else {
                    advancedTriggersSupportMessage = "Not available in this JVM";
                }
                break;

            case UNKNOWN:
                advancedTriggersSupportMessage = "Status yet unknown (initialization delayed)";
                break;

            default:
                // Any support level other than the four handled cases throws instead of leaving
                // the message unset.
                throw new NegativeValueException(advancedTriggersSupport);
        }

        // A second agent call fetches the current triggers, which the dialog opens with.
        String triggersJson = new AgentTaskRunner(this.agent).execute((session, runner) -> this.agent.getTriggers());

        AdvancedTriggersPanel panel = new AdvancedTriggersPanel(
            advancedTriggersSupportMessage, triggersJson,
            this.agent.getSnapshotSettings().getSnapshotNameFormat(),
            context.getWorkspace().getSnapshotOptions()
        );

        // A cancelled dialog returns here, so no triggers are sent to the agent.
        if (!panel.showDialog("Trigger Actions on Event").isConfirmed()) {
            return;
        }

        runAction(() -> agent.setTriggers(Serialization.serializeListeners(panel.getTriggers()), false));
    }

    @NotNull
    public TriggerActionsItem createTriggerItem() {
        return new TriggerActionsItem(context);
    }

    @Override
    @NotNull
    public ActionItem createPopupComponent() {
        return createTriggerItem();
    }

    static final class TriggerActionsItem extends ActionItem {

        public TriggerActionsItem(@NotNull ConfigContext context) {
            super(context);

            Tooltip tooltip = new Tooltip();
            final ActionButton actionItem = new ActionButton(getSettings(), "Trigger actions on event", tooltip, MenuIcons.triggers);

            tooltip.addTitle("Configure actions to be automatically performed on:");
            tooltip.addSpace(0.2);

            // Two spaces, a bullet and two spaces before each item; the three items are joined by
            // newlines into one text block.
            String bullet = "  \u2022  ";
            tooltip.addText(bullet + "Timer\n" + bullet + "High CPU usage\n" + bullet + "High memory usage");

            add(actionItem);
        }

        /**
         * The title is fixed in the constructor, so there is nothing to update.
         */
        @Override
        protected void updateTitle() {
            // Do nothing.
        }
    }
}
