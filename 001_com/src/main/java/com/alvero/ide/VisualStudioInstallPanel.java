/*
 * Wraps a VsPluginPanel that fills the whole card. Its choice is the install Runnable from that
 * panel, which VisualStudioStep.finish runs at once.
 */
package com.alvero.ide;

import com.alvero.clr.vs.VsPluginPanel;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;

import java.awt.Insets;

import org.jetbrains.annotations.NotNull;

final class VisualStudioInstallPanel extends ChoicePanel {
  /**
   * Created with the panel and kept for its lifetime; each getChoice call reads the install action
   * from this same instance.
   */
  final VsPluginPanel installerPanel = new VsPluginPanel();

  public VisualStudioInstallPanel(VisualStudioStep step) {
    super(step);
    add(installerPanel, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.WEST, Fill.BOTH, new Insets(0, 0, 3, 0)));
  }

  @NotNull
  protected Runnable createInstaller() {
    final Runnable installer = installerPanel.getInstallAction();
    assert installer != null;
    return installer;
  }

  @Override
  @NotNull
  protected Object getChoice() {
    final Runnable installer = createInstaller();
    assert installer != null;
    return installer;
  }
}
