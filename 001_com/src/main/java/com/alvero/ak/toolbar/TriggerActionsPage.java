/*
 * A capture tab that opens the trigger-actions dialog. applyMode fetches the feature status and
 * the current trigger data from the session, each through a task runner with a dialog. It turns
 * the status into a readable line and shows a TriggerSettingsPanel. Only if the dialog is
 * confirmed are the edited listeners serialized and sent back on a background task.
 * TriggerActionsControl shows a static summary of the supported events and has nothing to refresh.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.ActionKind;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.context.ActionContext;
import com.alvero.support.StringUtils;
import com.alvero.support.SystemProperties;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.probes.triggers.Serialization;
import com.alvero.status.FeatureStatus;

import org.jetbrains.annotations.NotNull;

final class TriggerActionsPage extends CaptureTab {
  public TriggerActionsPage(@NotNull CaptureContext context) {
    super(context);

    setIcon(icons().triggerActionsIcon);
  }

  @Override
  public void applyMode(@NotNull final ActionContext listener) {
    // runWithDialog returns the fetched status to this thread, so it is used immediately below.
    // The trigger data fetch follows as a second, separate run.
    FeatureStatus status = new AgentTaskRunner(session).runWithDialog((p, s) -> session.fetchState());

    String pos;
    // Each known FeatureStatus maps to the text shown beside "Current status:" in the dialog.
    switch (status) {
      case UNKNOWN:
        pos = "Status yet unknown (initialization delayed)";
        break;
      case ON:
        pos = "On (absolutely no overhead)";
        break;
      case OFF:
        pos = "Off";
        break;
      case UNSUPPORTED:
        // For an unsupported status, the VM name chooses the message. A normalized name containing
        // "IBM" or "OpenJ9" gets the HotSpot-specific hint; any other name gets the generic text.
        String name =
            StringUtils.normalize(context.jvm().info().properties().get(SystemProperties.VM_NAME));
        if (name.contains("IBM") || name.contains("OpenJ9")) {
          pos =
              "This feature is not available in IBM JVM; it requires Oracle JDK or OpenJDK HotSpot";
        } else {
          pos = "Not available in this JVM";
        }
        break;
      default:
        // Any status other than these four reaches here and is thrown inside an
        // UnsupportedOsException, so the dialog is never shown.
        throw new UnsupportedOsException(status);
    }

    String data = (new AgentTaskRunner(session)).runWithDialog((p, s) -> session.getTriggers());

    TriggerSettingsPanel settingsPanel =
        new TriggerSettingsPanel(
            pos, data, session.options().getSnapshotNameFormat(), context.backend.getPreferences());

    // If the dialog is cancelled, nothing is sent and the session's triggers are left as they
    // were.
    if (settingsPanel.showDialog("Trigger Actions on Event").isConfirmed()) {
      runInBackground(
          () ->
              session.setTriggers(
                  Serialization.serializeListeners(settingsPanel.getListeners()),
                  false));
    }
  }

  @Override
  @NotNull
  public ControlPanel createPanel() {
    return createEditor();
  }

  @NotNull
  public TriggerActionsControl createEditor() {
    return new TriggerActionsControl(context);
  }

  final static class TriggerActionsControl extends ControlPanel {

    public TriggerActionsControl(@NotNull CaptureContext context) {
      super(context);

      ReportBuilder r = new ReportBuilder();

      TitledControl section =
          new TitledControl(getSession(), "Trigger actions on event", r, ActionKind.TRIGGER_ACTIONS);

      r.addBlock("Configure actions to be automatically performed on:");
      r.setLineSpacing(0.2);
      // The bullet is padded by two spaces on each side, so each event line in the block below is
      // indented.
      String bullet = "  \u2022  ";
      r.addBlock(
          bullet
              + "Execution of particular method\n"
              + bullet
              + "Timer\n"
              + bullet
              + "High CPU usage\n"
              + bullet
              + "High memory usage\n"
              + bullet
              + "Out of memory exception\n"
              + bullet
              + "JVM start\n"
              + bullet
              + "JVM exit");

      add(section);
    }

    @Override
    protected void populate() {}
  }
}
