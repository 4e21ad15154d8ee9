/*
 * Toggles exception profiling with no options to choose: the factory yields a plain label, and
 * applyMode sends the on mode when useCache reports profiling is off and the off mode when it is
 * on.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.ActionResources;
import com.alvero.protocol.generated.ExceptionProfilingMode;

import javax.swing.JLabel;

final class ExceptionProfilingAction extends CachedSettingPanel {

  ExceptionProfilingAction(@NotNull ProfilingPanel panel) {
    super(
        panel,
        "Start exception profiling",
        "Stop exception profiling",
        ActionResources.exceptionProfiling);
    // JLabel::new gives an empty label, and applyMode takes no panel argument, unlike the other
    // actions.
    setComponentFactory(JLabel::new, this::applyMode);
  }

  @Override
  protected boolean useCache() {
    return this.panel.getState().isExceptionProfiling();
  }

  private void applyMode() {
    ExceptionProfilingMode mode =
        useCache() ? ExceptionProfilingMode.EXCEPTION_MODE_OFF : ExceptionProfilingMode.EXCEPTION_MODE_ON;
    runAction(() -> controller.startProfiling(mode));
  }

  @Override
  public void refreshState(@NotNull ActionContext context) {
    super.refreshState(context);
    // Reads the same state as useCache directly, so both the request and the label depend on
    // isExceptionProfiling.
    if (panel.getState().isExceptionProfiling()) {
      setLabelText(getSettings().stopExceptionProfiling);
    } else {
      setLabelText(getSettings().startExceptionProfiling);
    }
  }
}
