/*
 * Toolbar section that clears exception profiling data on the agent through runOnAgent, and builds
 * a titled panel explaining the reset with the shared description.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.ActionKind;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

final class ResetExceptionSection extends CaptureTab {

  public ResetExceptionSection(@NotNull CaptureContext context) {
    super(context);

    setAction(getActions().resetException);
  }

  @Override
  public void execute(@NotNull ActionContext context) {
    // The client reference is read when execute runs, and the ActionContext parameter plays no
    // part.
    runOnAgent(client::resetExceptionProfiling);
  }

  @NotNull
  public ResetExceptionPanel createResetExceptionPanel() {
    return new ResetExceptionPanel(captureContext);
  }

  @NotNull
  @Override
  public ControlPanel createControlPanel() {
    return createResetExceptionPanel();
  }

  static final class ResetExceptionPanel extends ControlPanel {

    public ResetExceptionPanel(@NotNull CaptureContext context) {
      super(context);

      final ReportBuilder buffer = new ReportBuilder();
      // The non-null help topic adds a help button next to the subtitle.
      final TitledControl panel =
          new TitledControl(getSession(), "Reset exception profiling", buffer, ActionKind.RESET_EXCEPTION);
      buffer.setMessage(CLEAR_DATA_DESCRIPTION);

      add(panel);
    }

    @Override
    protected void populate() {}
  }
}
