/*
 * Provides the toolbar tab that toggles exception profiling. applySettings submits OFF when
 * exception profiling is on and ON when it is off. refreshPanel shows the matching icon. The inner
 * ExceptionPanel titles its dialog Start or Stop from the same status.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.ActionKind;
import com.alvero.ui.IconSet;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.context.ActionContext;
import com.alvero.protocol.generated.ExceptionProfilingMode;

import org.jetbrains.annotations.NotNull;

final class ExceptionProfilingPanel extends CaptureTab {
  public ExceptionProfilingPanel(@NotNull CaptureContext context) {
    super(context);
  }

  @NotNull
  @Override
  public ControlPanel createPanel() {
    return newPanel();
  }

  @NotNull
  public ExceptionPanel newPanel() {
    return new ExceptionPanel(context);
  }

  @Override
  public void applySettings(@NotNull ActionContext actionContext) {
    // The mode is chosen from the status at the moment of the call and assigned once, so the
    // lambda captures it without a copy; no settings accompany the mode.
    ExceptionProfilingMode mode = context.getProfilingStatus().isExceptionProfiling() ?
                                  ExceptionProfilingMode.EXCEPTION_MODE_OFF :
                                  ExceptionProfilingMode.EXCEPTION_MODE_ON;
    submit(() -> controller.setMode(mode));
  }

  @Override
  public void refreshPanel(@NotNull ActionContext actionContext) {
    super.refreshPanel(actionContext);
    IconSet iconSet = getIcons();
    if (context.getProfilingStatus().isExceptionProfiling()) {
      setIcon(iconSet.exceptionOn);
    } else {
      setIcon(iconSet.exceptionOff);
    }
  }

  static final class ExceptionPanel extends ControlPanel {
    @NotNull
    private final TitledControl dialog;

    public ExceptionPanel(@NotNull CaptureContext context) {
      super(context);

      ReportBuilder report = new ReportBuilder();
      dialog = new TitledControl(getSession(), "", report, ActionKind.EXCEPTION);
      report.addText("Control exception profiling.");

      add(dialog);
    }

    @Override
    protected void populate() {
      // The title is chosen again on each populate, so it follows status changes made elsewhere.
      if (context.getProfilingStatus().isExceptionProfiling()) {
        dialog.setTitle("Stop exception profiling");
      } else {
        dialog.setTitle("Start exception profiling");
      }
    }
  }
}
