/*
 * Toolbar section that resets thread profiling on the agent through runOnAgent, with a titled
 * panel describing that reset with the shared clear-data text.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.ActionKind;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

final class ResetThreadSection extends CaptureTab {

  public ResetThreadSection(@NotNull CaptureContext context) {
    super(context);

    setAction(getActions().resetThread);
  }

  @Override
  public void execute(@NotNull ActionContext context) {
    // The ActionContext is not consulted; only the inherited client's reset is passed to
    // runOnAgent.
    runOnAgent(client::resetThreadProfiling);
  }

  @NotNull
  public ResetThreadPanel createResetThreadPanel() {
    return new ResetThreadPanel(captureContext);
  }

  @NotNull
  @Override
  public ControlPanel createControlPanel() {
    return createResetThreadPanel();
  }

  static final class ResetThreadPanel extends ControlPanel {

    public ResetThreadPanel(@NotNull CaptureContext context) {
      super(context);

      final ReportBuilder buffer = new ReportBuilder();
      // The non-null help topic adds a help button beside the title.
      final TitledControl panel =
          new TitledControl(getSession(), "Reset thread profiling", buffer, ActionKind.RESET_THREAD);
      buffer.setMessage(CLEAR_DATA_DESCRIPTION);

      add(panel);
    }

    @Override
    protected void populate() {}
  }
}
