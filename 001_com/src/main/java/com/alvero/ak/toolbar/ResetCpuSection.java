/*
 * Toolbar section whose action resets CPU profiling on the agent via runOnAgent, with a titled
 * panel carrying the shared clear-data description.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.ActionKind;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

final class ResetCpuSection extends CaptureTab {

  public ResetCpuSection(@NotNull CaptureContext context) {
    super(context);

    setAction(getActions().resetCpu);
  }

  @Override
  public void execute(@NotNull ActionContext context) {
    // The ActionContext is unused; only the inherited client's reset call is handed to runOnAgent.
    runOnAgent(client::resetCpuProfiling);
  }

  @NotNull
  public ResetCpuPanel createResetCpuPanel() {
    return new ResetCpuPanel(captureContext);
  }

  @NotNull
  @Override
  public ControlPanel createControlPanel() {
    return createResetCpuPanel();
  }

  static final class ResetCpuPanel extends ControlPanel {

    public ResetCpuPanel(@NotNull CaptureContext context) {
      super(context);

      final ReportBuilder buffer = new ReportBuilder();
      final TitledControl panel =
          new TitledControl(getSession(), "Reset CPU profiling", buffer, ActionKind.RESET_CPU);
      buffer.setMessage(CLEAR_DATA_DESCRIPTION);

      add(panel);
    }

    @Override
    protected void populate() {}
  }
}
