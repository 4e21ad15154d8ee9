/*
 * A toolbar capture tab that toggles telemetry, where the current status decides both the icon and
 * the action taken. applyMode asks the session for the opposite of the current state on a
 * background task. refreshState shows the stop icon while telemetry is on and the start icon
 * otherwise. TelemetryToggle titles its section "Start" or "Stop" from the same status each time
 * it is populated.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.ActionKind;
import com.alvero.ui.IconSet;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.context.ActionContext;
import com.alvero.protocol.generated.TelemetryMode;

import org.jetbrains.annotations.NotNull;

final class TelemetryPage extends CaptureTab {

  public TelemetryPage(@NotNull CaptureContext context) {
    super(context);
  }

  @Override
  public void applyMode(@NotNull ActionContext dialogReturnListener) {
    // The status is inverted at the moment the action is applied: telemetry on requests
    // TELEMETRY_MODE_OFF, and off requests TELEMETRY_MODE_ON.
    TelemetryMode mode =
        context.status().telemetryOn()
            ? TelemetryMode.TELEMETRY_MODE_OFF
            : TelemetryMode.TELEMETRY_MODE_ON;
    // The mode is computed before the background task starts, so the request uses the status seen
    // when the user acted.
    runInBackground(() -> session.setTelemetryMode(mode));
  }

  @Override
  public void refreshState(@NotNull ActionContext updater) {
    // The base refresh runs first, then the icon is replaced to match the live status.
    super.refreshState(updater);

    IconSet s = icons();
    if (context.status().telemetryOn()) {
      setIcon(s.telemetryStopIcon);
    } else {
      setIcon(s.telemetryStartIcon);
    }
  }

  @Override
  @NotNull
  public ControlPanel createPanel() {
    return createToggle();
  }

  @NotNull
  public TelemetryToggle createToggle() {
    return new TelemetryToggle(context);
  }

  static final class TelemetryToggle extends ControlPanel {
    @NotNull private final TitledControl section;

    public TelemetryToggle(@NotNull CaptureContext context) {
      super(context);

      ReportBuilder r = new ReportBuilder();
      // The title starts empty; populate sets it from the telemetry status.
      section = new TitledControl(getSession(), "", r, ActionKind.TELEMETRY);

      r.addParagraph("Control telemetry status.");

      add(section);
    }

    @Override
    protected void populate() {
      if (context.status().telemetryOn()) {
        section.setTitle("Stop telemetry");
      } else {
        section.setTitle("Start telemetry");
      }
    }
  }
}
