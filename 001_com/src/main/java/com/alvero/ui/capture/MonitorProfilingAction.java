/*
 * Toggles monitor profiling. The factory supplies a one-line description label, applyMode sends
 * the on or off mode depending on whether useCache reports monitor profiling as running, and
 * refreshState picks the matching label.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.ActionResources;
import com.alvero.protocol.generated.MonitorProfilingMode;

import javax.swing.JLabel;

final class MonitorProfilingAction extends CachedSettingPanel {

  MonitorProfilingAction(@NotNull ProfilingPanel panel) {
    super(
        panel,
        "Start monitor profiling",
        "Stop monitor profiling",
        ActionResources.JavaProfilerTopics.monitorProfiling);
    // The label is only a description; applyMode ignores it and takes no argument.
    setComponentFactory(
        () ->
            new JLabel(
                "Find thread synchronization issues (waiting, blocking)."),
        this::applyMode);
  }

  @Override
  protected boolean useCache() {
    return panel.getState().isMonitorProfiling();
  }

  private void applyMode() {
    MonitorProfilingMode mode =
        useCache() ? MonitorProfilingMode.MONITOR_MODE_OFF : MonitorProfilingMode.MONITOR_MODE_ON;
    // The mode is fixed before the lambda is created, so the request reflects the state at the
    // time applyMode ran.
    runAction(() -> controller.startProfiling(mode));
  }

  @Override
  public void refreshState(@NotNull ActionContext context) {
    super.refreshState(context);
    if (useCache()) {
      setLabelText(getSettings().stopMonitorProfiling);
    } else {
      setLabelText(getSettings().startMonitorProfiling);
    }
  }
}
