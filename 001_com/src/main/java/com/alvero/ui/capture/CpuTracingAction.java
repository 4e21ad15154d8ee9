package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.CpuProfilingOptions;
import com.alvero.ui.ActionResources;
import com.alvero.ui.context.ActionContext;

/**
 * Starts CPU tracing with the tracing options of its panel, or stops CPU profiling when tracing
 * runs.
 */
final class CpuTracingAction extends CachedSettingPanel {

  CpuTracingAction(@NotNull ProfilingPanel panel) {
    super(panel, "Start CPU tracing", "Stop CPU tracing", ActionResources.cpuProfiling);
    setComponentFactory(CpuTracingOptionsPanel::new, this::applySettings);
  }

  @Override
  protected boolean useCache() {
    // Only tracing counts as running; with sampling or call counting active, the action shows its
    // start label.
    return panel.getState().getCpuProfilingMode() == CpuProfilingMode.CPU_MODE_TRACING;
  }

  private void applySettings(@NotNull CpuTracingOptionsPanel optionsPanel) {
    CpuProfilingOptions.Builder optionsBuilder = CpuProfilingOptions.newBuilder();
    CpuProfilingMode mode;
    // When stopping, the options panel is not read and empty options go with CPU_MODE_OFF.
    if (useCache()) {
      mode = CpuProfilingMode.CPU_MODE_OFF;
    } else {
      optionsPanel.applyTo(optionsBuilder);
      mode = CpuProfilingMode.CPU_MODE_TRACING;
    }
    runAction(() -> controller.startProfiling(mode, optionsBuilder.build()));
  }

  @Override
  public void refreshState(@NotNull ActionContext context) {
    super.refreshState(context);
    setLabelText(useCache() ? getSettings().stopCpuProfiling : getSettings().startCpuProfiling);
  }
}
