/*
 * Provides the toolbar tab that toggles monitor profiling. applySettings submits OFF when monitor
 * profiling is on and ON when it is off. refreshPanel shows the matching icon. The inner
 * MonitorPanel titles its dialog Start or Stop from the same status.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.ActionKind;
import com.alvero.ui.IconSet;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.context.ActionContext;
import com.alvero.protocol.generated.MonitorProfilingMode;

import org.jetbrains.annotations.NotNull;

final class MonitorProfilingPanel extends CaptureTab {
  public MonitorProfilingPanel(@NotNull CaptureContext context) {
    super(context);
  }

  @NotNull
  @Override
  public ControlPanel createPanel() {
    return newPanel();
  }

  @NotNull
  public MonitorPanel newPanel() {
    return new MonitorPanel(context);
  }

  @Override
  public void applySettings(@NotNull ActionContext actionContext) {
    // The mode is chosen from the status at the moment of the call and assigned once, so the
    // lambda captures it without a copy; no settings accompany the mode.
    MonitorProfilingMode mode = context.getProfilingStatus().isMonitorProfiling() ?
                                MonitorProfilingMode.MONITOR_MODE_OFF :
                                MonitorProfilingMode.MONITOR_MODE_ON;
    submit(() -> controller.setMode(mode));
  }

  @Override
  public void refreshPanel(@NotNull ActionContext actionContext) {
    super.refreshPanel(actionContext);
    IconSet iconSet = getIcons();
    if (context.getProfilingStatus().isMonitorProfiling()) {
      setIcon(iconSet.monitorOn);
    } else {
      setIcon(iconSet.monitorOff);
    }
  }

  static final class MonitorPanel extends ControlPanel {
    @NotNull
    private final TitledControl dialog;

    public MonitorPanel(@NotNull CaptureContext context) {
      super(context);

      ReportBuilder report = new ReportBuilder();
      dialog = new TitledControl(getSession(), "", report, ActionKind.Monitoring.MONITOR);
      report.addText("Find thread synchronization issues (waiting, blocking).");

      add(dialog);
    }

    @Override
    protected void populate() {
      // The title is chosen again on each populate, so it follows status changes made elsewhere.
      if (context.getProfilingStatus().isMonitorProfiling()) {
        dialog.setTitle("Stop monitor profiling");
      } else {
        dialog.setTitle("Start monitor profiling");
      }
    }
  }
}
