/*
 * Toolbar section that resets object allocation profiling on the agent through runOnAgent, paired
 * with a panel describing that reset with the shared clear-data text.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.ActionKind;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

final class ResetAllocationSection extends CaptureTab {

  public ResetAllocationSection(@NotNull CaptureContext context) {
    super(context);

    setAction(getActions().resetAllocation);
  }

  @Override
  public void execute(@NotNull ActionContext context) {
    // The method reference evaluates the inherited client when execute runs; the ActionContext
    // argument is ignored.
    runOnAgent(client::resetAllocationProfiling);
  }

  @NotNull
  public ResetAllocationPanel createResetAllocationPanel() {
    return new ResetAllocationPanel(captureContext);
  }

  @NotNull
  @Override
  public ControlPanel createControlPanel() {
    return createResetAllocationPanel();
  }

  static final class ResetAllocationPanel extends ControlPanel {

    public ResetAllocationPanel(@NotNull CaptureContext context) {
      super(context);

      final ReportBuilder buffer = new ReportBuilder();
      // Because the ActionKind help topic is non-null, a help button appears beside the title.
      final TitledControl panel =
          new TitledControl(
              getSession(),
              "Reset object allocation profiling",
              buffer,
              ActionKind.RESET_ALLOCATION);
      buffer.setMessage(CLEAR_DATA_DESCRIPTION);

      add(panel);
    }

    @Override
    protected void populate() {}
  }
}
