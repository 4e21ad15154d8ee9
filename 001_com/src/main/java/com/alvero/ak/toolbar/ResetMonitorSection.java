/*
 * Toolbar section that resets monitor profiling on the agent through runOnAgent, with a panel that
 * titles the action and shows the shared clear-data text.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.ActionKind;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

final class ResetMonitorSection extends CaptureTab {

  public ResetMonitorSection(@NotNull CaptureContext context) {
    super(context);

    setAction(getActions().resetMonitor);
  }

  @Override
  public void execute(@NotNull ActionContext context) {
    // The ActionContext is ignored; the reset goes through the inherited client.
    runOnAgent(client::resetMonitorProfiling);
  }

  @NotNull
  public ResetMonitorPanel createResetMonitorPanel() {
    return new ResetMonitorPanel(captureContext);
  }

  @NotNull
  @Override
  public ControlPanel createControlPanel() {
    return createResetMonitorPanel();
  }

  static final class ResetMonitorPanel extends ControlPanel {

    public ResetMonitorPanel(@NotNull CaptureContext context) {
      super(context);

      final ReportBuilder buffer = new ReportBuilder();
      // The help topic comes from the nested ActionKind.Extra group; since it is non-null, a help
      // button is shown.
      final TitledControl panel =
          new TitledControl(getSession(), "Reset monitor profiling", buffer, ActionKind.Extra.RESET_MONITOR);
      buffer.setMessage(CLEAR_DATA_DESCRIPTION);

      add(panel);
    }

    @Override
    protected void populate() {}
  }
}
