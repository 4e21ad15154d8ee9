/*
 * Capture action that shows a short list of trigger events and, when run, opens the trigger
 * editor. Running it fetches the heap-dump-on-OutOfMemoryError status and the current serialized
 * triggers through AgentCommandRunner, and turns the status into text for the dialog. The edited
 * triggers are sent back only if the dialog is confirmed.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.heapdump.HeapDumpOnOomOption;
import com.alvero.ui.ActionResources;
import com.alvero.ui.RowPanel;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.support.UnexpectedValueException;
import com.alvero.probes.triggers.Serialization;

final class TriggerActionsPage extends PanelAction {
	TriggerActionsPage(@NotNull final ProfilingPanel panel) {
		super(panel, "Trigger actions on event", ActionResources.triggers);
		setSetting(getSettings().triggerActions);
		setComponentFactory(this::buildDescription, this::editTriggers);
	}

	/**
	 * The two agent queries run one after the other, each through its own AgentCommandRunner,
	 * before the dialog is built.
	 */
	private void editTriggers() {
		final HeapDumpOnOomOption autoDumpOnOOME =
			new AgentCommandRunner(controller).execute((monitor, alveRoController) ->
				controller.getHeapDumpOnOomOption());

		final String status;
		// Each known constant has its own text; any other value reaches default and throws
		// UnexpectedValueException.
		switch (autoDumpOnOOME) {
			case ON:
				status = "On (absolutely no overhead)";
				break;
			case OFF:
				status = "Off";
				break;
			case UNSUPPORTED:
				// nullToEmpty lets contains run when the vendor property is absent; such a JVM
				// gets the generic message.
				final String vmVendor = Strings.nullToEmpty(panel.getSession().getJvm().getProperties().getProperty(SystemProperties.JAVA_VM_VENDOR));
				if (vmVendor.contains("IBM") || vmVendor.contains("OpenJ9")) {
					status = "This feature is not available in IBM JVM; it requires Oracle JDK or OpenJDK HotSpot";
				} else {
					status = "Not available in this JVM";
				}
				break;
			case UNKNOWN:
				status = "Status yet unknown (initialization delayed)";
				break;
			default:
				throw new UnexpectedValueException(autoDumpOnOOME);
		}

		final String triggersSerialized = new AgentCommandRunner(controller).execute((monitor, alveRoController) -> controller.getTriggers());

		final TriggerActionsPanel content = new TriggerActionsPanel(
			status,
			triggersSerialized,
			controller.getSnapshotSettings().getSnapshotNameFormat(),
			panel.getContext().getPreferences()
		);

		// Returns without contacting the agent when the dialog is not confirmed, so cancelling
		// leaves the agent's triggers unchanged.
		if (!content.findHandle("Trigger Actions on Event").isConfirmed()) return;

		// The panel's listeners are serialized with Serialization and sent through tryRunAction.
		tryRunAction(() -> controller.setTriggers(Serialization.serializeListeners(content.getTriggers()), false));
	}

	@NotNull
	private RowPanel buildDescription() {
		final RowPanel rowPanel = new RowPanel();
		rowPanel.addTextLines("Configure actions to be automatically performed on:");
		rowPanel.addVerticalGap(0.2);

		// Bullet prefix with spaces around it, repeated before each of the seven event lines.
		final String BULLET = "" +
			"  \u2022  ";
		rowPanel.addTextLines(
			BULLET + "Execution of particular method\n" +
				BULLET + "Timer\n" +
				BULLET + "High CPU usage\n" +
				BULLET + "High memory usage\n" +
				BULLET + "Out of memory exception\n" +
				BULLET + "JVM start\n" +
				BULLET + "JVM exit"
		);
		return rowPanel;
	}
}
