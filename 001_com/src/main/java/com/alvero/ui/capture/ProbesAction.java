package com.alvero.ui.capture;

import com.alvero.ae.calltree.ProbeModeMap;
import com.alvero.ae.calltree.ProbeModesDialog;
import com.alvero.annotations.NotNull;
import com.alvero.support.Dialogs;
import com.alvero.ui.ActionResources;

import javax.swing.JLabel;

/**
 * Shows the registered probes with their modes and sends the changed modes to the agent.
 */
final class ProbesAction extends PanelAction {

  ProbesAction(@NotNull ProfilingPanel panel) {
    super(panel, "Manage probes", ActionResources.probes);
    setComponentFactory(() -> new JLabel("View and change state of registered probes."), this::manageProbes);
  }

  /**
   * Cancelling the dialog sends nothing and shows no message.
   */
  private void manageProbes() {
    // Starts from the agent's current modes.
    ProbeModeMap modes = new AgentCommandRunner(controller).execute((progress, runner) -> new ProbeModeMap(controller.getProbes()));
    ProbeModesDialog dialog = new ProbeModesDialog(modes);
    if (!dialog.findHandle("Manage Probes").isConfirmed()) {
      return;
    }
    // Only probes whose mode changed are sent.
    ProbeModeMap changedModes = ProbeModeMap.diff(modes, dialog.getProbeModes());
    if (!changedModes.isEmpty()) {
      // Only the diff goes to the agent. Modes the user left unchanged are not resent.
      new AgentCommandRunner(controller).runSimple(() -> controller.setProbes(changedModes.getModes()));
      Dialogs.showInformationMessage("Probe configuration has been changed");
    } else {
      Dialogs.showInformationMessage("No changes have been made");
    }
  }
}
