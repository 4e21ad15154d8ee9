package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.ActionResources;
import com.alvero.protocol.generated.TelemetryMode;

import javax.swing.JLabel;

/**
 * Toggles telemetry with no options. The component is an empty JLabel.
 */
final class TelemetryAction extends CachedSettingPanel {

  /**
   * Two labels: the start text while telemetry is off, the stop text while it is on.
   */
  TelemetryAction(@NotNull ProfilingPanel panel) {
    super(panel, "Start telemetry", "Stop telemetry", ActionResources.telemetry);
    setComponentFactory(JLabel::new, this::applyMode);
  }

  @Override
  protected boolean useCache() {
    // The cache flag here stands for "telemetry is enabled".
    return this.panel.getState().isTelemetryEnabled();
  }

  private void applyMode() {
    // useCache() is true while telemetry is enabled, so the action sends TELEMETRY_MODE_OFF;
    // otherwise it sends TELEMETRY_MODE_ON.
    TelemetryMode mode =
        useCache() ? TelemetryMode.TELEMETRY_MODE_OFF : TelemetryMode.TELEMETRY_MODE_ON;
    // startProfiling is called for both directions. The mode alone decides whether telemetry
    // starts or stops.
    runAction(() -> controller.startProfiling(mode));
  }

  @Override
  public void refreshState(@NotNull ActionContext context) {
    super.refreshState(context);
    // Reads the state directly, with the same result as useCache().
    if (panel.getState().isTelemetryEnabled()) {
      setLabelText(getSettings().stopTelemetry);
    } else {
      setLabelText(getSettings().startTelemetry);
    }
  }
}
