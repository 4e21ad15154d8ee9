/*
 * Toggles flight recording. The factory fetches the available recording configurations from the
 * controller each time it builds the options panel, and applySettings sends either the on mode
 * with options built by that panel or the off mode with empty options.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.ActionResources;
import com.alvero.errors.WrapperException;
import com.alvero.protocol.generated.JfrConfig;
import com.alvero.protocol.generated.JfrMode;
import com.alvero.protocol.generated.JfrRecordingOptions;

import java.util.List;

final class FlightRecordingAction extends CachedSettingPanel {

  FlightRecordingAction(@NotNull ProfilingPanel panel) {
    super(
        panel,
        "Start flight recording",
        "Stop flight recording",
        ActionResources.JavaProfilerTopics.jfr);
    setComponentFactory(
        () -> {
          // Configurations are fetched on each panel creation, not cached on the action.
          List<? extends JfrConfig> jfrConfigs = getJfrConfigs();
          return new JfrOptionsPanel(jfrConfigs);
        },
        this::applySettings);
  }

  @Override
  protected boolean useCache() {
    return panel.getState().isFlightRecording();
  }

  @NotNull
  private List<? extends JfrConfig> getJfrConfigs() {
    try {
      return panel.getController().getJfrConfigs();
    } catch (WrapperException ignored) {
      return List.of();
    }
  }

  private void applySettings(@NotNull JfrOptionsPanel optionsPanel) {
    JfrMode mode = useCache() ? JfrMode.JFR_MODE_OFF : JfrMode.JFR_MODE_ON;
    // Only the on request reads the panel; stopping sends a default, empty options message.
    JfrRecordingOptions options =
        mode == JfrMode.JFR_MODE_ON
        ? optionsPanel.buildRecordingOptions()
            : JfrRecordingOptions.newBuilder().build();
    runAction(() -> controller.startProfiling(mode, options));
  }

  @Override
  public void refreshState(@NotNull ActionContext context) {
    super.refreshState(context);
    if (useCache()) {
      setLabelText(getSettings().stopFlightRecording);
    } else {
      setLabelText(getSettings().startFlightRecording);
    }
  }
}
