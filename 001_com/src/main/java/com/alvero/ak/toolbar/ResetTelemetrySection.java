/*
 * Toolbar section whose action resets telemetry on the agent via runOnAgent, plus a titled control
 * panel that uses the shared clear-data description.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.ActionKind;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

final class ResetTelemetrySection extends CaptureTab {

  public ResetTelemetrySection(@NotNull CaptureContext context) {
    super(context);

    setAction(getActions().resetTelemetry);
  }

  @Override
  public void execute(@NotNull ActionContext context) {
    // The client method reference is evaluated each time execute runs; the ActionContext argument
    // is unused.
    runOnAgent(client::resetTelemetry);
  }

  @NotNull
  public ResetTelemetryPanel createResetTelemetryPanel() {
    return new ResetTelemetryPanel(captureContext);
  }

  @NotNull
  @Override
  public ControlPanel createControlPanel() {
    return createResetTelemetryPanel();
  }

  static final class ResetTelemetryPanel extends ControlPanel {

    public ResetTelemetryPanel(@NotNull CaptureContext context) {
      super(context);

      final ReportBuilder buffer = new ReportBuilder();
      final TitledControl panel =
          new TitledControl(getSession(), "Reset telemetry", buffer, ActionKind.RESET_TELEMETRY);
      buffer.setMessage(CLEAR_DATA_DESCRIPTION);

      add(panel);
    }

    /**
     * The constructor builds the whole panel, so populate stays empty.
     */
    @Override
    protected void populate() {}
  }
}
