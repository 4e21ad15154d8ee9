package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.CpuProfilingOptions;
import com.alvero.ui.ActionResources;
import com.alvero.ui.context.ActionContext;

import javax.swing.JLabel;

/**
 * Starts CPU call counting, which has no options, or stops CPU profiling when call counting runs.
 */
final class CallCountingAction extends CachedSettingPanel {

  CallCountingAction(@NotNull ProfilingPanel panel) {
    super(panel, "Start call counting", "Stop call counting", ActionResources.JavaProfilerTopics.callCounting);
    // The panel is a plain label with nothing to read, so applyMode takes no argument.
    setComponentFactory(() -> new JLabel("Count method invocations, with the lowest overhead."), this::applyMode);
  }

  @Override
  protected boolean useCache() {
    // Only call counting counts as running here; with another CPU mode active, this action shows
    // its start label.
    return panel.getState().getCpuProfilingMode() == CpuProfilingMode.CPU_MODE_CALL_COUNTING;
  }

  private void applyMode() {
    // Call counting sends the options as created, as CpuProfilingAction does for it.
    CpuProfilingMode mode = useCache() ? CpuProfilingMode.CPU_MODE_OFF : CpuProfilingMode.CPU_MODE_CALL_COUNTING;
    runAction(() -> controller.startProfiling(mode, CpuProfilingOptions.newBuilder().build()));
  }

  @Override
  public void refreshState(@NotNull ActionContext context) {
    super.refreshState(context);
    setLabelText(useCache() ? getSettings().stopCpuProfiling : getSettings().startCpuProfiling);
  }
}
