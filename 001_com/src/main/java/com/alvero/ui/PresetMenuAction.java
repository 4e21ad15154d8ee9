/*
 * Action that builds a popup of two fixed presets, CPU time and wall time, both with
 * sampling_period_ms=20 and cpu_threshold_ms=10. It shows the popup under the component it is
 * placed on, and each entry is a PresetAction writing into this action's dialog.
 */
package com.alvero.ui;

import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.ContextMenu;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.util2.Checks;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

class PresetMenuAction extends MenuAction {
  final CpuSamplingDialog dialog;

  PresetMenuAction(CpuSamplingDialog dialog) {
    this.dialog = dialog;
    setText("Use Preconfigured Settings...");
  }

  @Override
  public void performAction(@NotNull ActionContext actionContext) {
    JComponent peer = getPeer();
    // The popup is anchored to the component the action is shown on; with none, Checks.fail() is
    // called before any group is built.
    if (peer == null) Checks.fail();
    ActionGroup group = new ActionGroup();

    addPreset(group, "Measure CPU time (default for sampling)", "time=cpu\nsampling_period_ms=20\ncpu_threshold_ms=10\n");
    addPreset(group, "Measure wall time", "time=wall\nsampling_period_ms=20\ncpu_threshold_ms=10\n");

    // Placed at x 0 and y equal to the peer's height, so the menu opens directly below it.
    new ContextMenu(group, peer).show(peer, 0, peer.getHeight());
  }

  private void addPreset(ActionGroup group, String name, String settings) {
    group.add(new PresetAction(this, name, settings));
  }
}
