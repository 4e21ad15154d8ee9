/*
 * Provides the toolbar tab that starts or stops CPU profiling. applySettings turns the radios of a
 * CpuModePanel into a CpuProfilingMode and a config string from ProfilingConfig, then submits
 * controller.setMode with both. If CPU profiling already runs, it submits OFF with a null config
 * instead. The inner panel places four mode radios beside a CpuModesPanel and borrows that panel's
 * two asynchronous sub-mode radios. While profiling is on, populate locks all six radios and
 * selects the running mode.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.Position;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.Dimens;
import com.alvero.ui.ActionKind;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProfilingConfig;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.ColorStrip;
import com.alvero.ui.context.ActionContext;
import com.alvero.graph.CpuProfilingModes;
import com.alvero.protocol.generated.CpuProfilingMode;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;

final class CpuProfilingPanel extends CaptureTab {
  public static final boolean enabled = true;

  @SuppressWarnings("WeakerAccess")
  public CpuProfilingPanel(@NotNull CaptureContext context) {
    super(context);
  }

  @NotNull
  @Override
  public ControlPanel createPanel() {
    return newPanel();
  }

  @NotNull
  @SuppressWarnings("WeakerAccess")
  public CpuModePanel newPanel() {
    return new CpuModePanel(context);
  }

  @Override
  public void applySettings(@NotNull ActionContext actionContext) {
    CpuProfilingMode mode;
    // Declared final and assigned exactly once on each branch, so the lambda captures it directly;
    // mode needs the copy further down.
    final String config;

    if (context.getProfilingStatus().isCpuProfiling()) {
      mode = CpuProfilingMode.CPU_MODE_OFF;
      config = null;
    } else {
      CpuModePanel panel = (CpuModePanel) getControlPanel();
      // Checked in order tracing, call counting, then asynchronous sampling; if none of these is
      // selected, the fallback is plain sampling. Tracing reads the wall config, both sampling
      // kinds read the CPU config, and call counting sends null.
      if (panel.tracingRadio.isSelected()) {
        mode = CpuProfilingMode.CPU_MODE_TRACING;
        config = ProfilingConfig.readWallConfig();
      } else if (panel.callCountingRadio.isSelected()) {
        mode = CpuProfilingMode.CPU_MODE_CALL_COUNTING;
        config = null;
      } else if (panel.asyncSamplingRadio.isSelected())  {
        // Within asynchronous sampling, a selected asyncCpuRadio gives the CPU variant and
        // anything else gives the periodic one.
        if (panel.asyncCpuRadio.isSelected()) {mode = CpuProfilingMode.CPU_MODE_ASYNC_SAMPLING_CPU;}
        else {mode = CpuProfilingMode.CPU_MODE_ASYNC_SAMPLING_PERIODIC;}
        config = ProfilingConfig.readCpuConfig();
      } else {
        mode = CpuProfilingMode.CPU_MODE_SAMPLING;
        config = ProfilingConfig.readCpuConfig();
      }
    }

    final CpuProfilingMode finalMode = mode;
    submit(() -> controller.setMode(finalMode, config));
  }

  @Override
  public void refreshPanel(@NotNull ActionContext actionContext) {
    super.refreshPanel(actionContext);

    IconSet iconSet = getIcons();
    if (context.getProfilingStatus().isCpuProfiling()) {
      setIcon(iconSet.cpuOn);
    } else {
      setIcon(iconSet.cpuOff);
    }
  }

  @SuppressWarnings("WeakerAccess")
  static final class CpuModePanel extends ControlPanel {
    private final JRadioButton samplingRadio;
    @SuppressWarnings("CheckStyle")
    private final JRadioButton asyncSamplingRadio;
    private final JRadioButton tracingRadio;
    private final JRadioButton callCountingRadio;
    @NotNull private final JRadioButton asyncCpuRadio;
    @NotNull private final JRadioButton asyncPeriodicRadio;

    private final TitledControl dialog;
    private final CpuModesPanel optionsPanel;

    @SuppressWarnings("WeakerAccess")
    public CpuModePanel(@NotNull CaptureContext context) {
      super(context);

      // Assigned before the createRadioButton calls, which bind each radio to optionsPanel.
      optionsPanel = new CpuModesPanel(context.owner.getSession());
      // extract components from CpuModesPanel
      asyncCpuRadio = Objects.requireNonNull(optionsPanel.asyncCpuRadio);
      asyncPeriodicRadio = Objects.requireNonNull(optionsPanel.asyncPeriodicRadio);

      // controls for directly switching mode
      ButtonGroup cpuModeGroup = new ButtonGroup();
      samplingRadio = createRadioButton("Sampling", "sampling", cpuModeGroup);
      tracingRadio = createRadioButton("Tracing", "tracing", cpuModeGroup);
      asyncSamplingRadio = createRadioButton("Asynchronous sampling", "asyncSampling", cpuModeGroup);
      callCountingRadio = createRadioButton("Call counting", "callCounting", cpuModeGroup);

      samplingRadio.setSelected(true);

      @SuppressWarnings("CheckStyle")
      GridBuilder builder = new GridBuilder();
      int itemGap = Dimens.scale(1.0);
      // The display order here (sampling, asynchronous, tracing, call counting) is separate from
      // the order in which the radios were created above.
      builder.add(samplingRadio).setGap(itemGap);
      builder.add(asyncSamplingRadio).setGap(itemGap);
      builder.add(tracingRadio).setGap(itemGap);
      builder.add(callCountingRadio).setGap(itemGap);
      builder.layout();

      @SuppressWarnings({"CheckStyle", "MagicConstant"})
      JPanel cpuModesPanel = new JPanel(new GridBagLayout());

      // Cells at positions 0, 1 and 2 hold the radio column with a right inset, a ColorStrip, and
      // the options panel with a left inset.
      cpuModesPanel.add(builder.getComponent(),
                        new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Position.CENTER, Fill.VERTICAL, new Insets(0, 0, 0, Dimens.scale(1.0))));
      cpuModesPanel.add(new ColorStrip(),
                        new GridConstraints(1, 0, 1, 1, 0.0, 0.0, Position.CENTER, Fill.VERTICAL));
      cpuModesPanel.add(optionsPanel,
                        new GridConstraints(2, 0, 1, 1, 0.0, 0.0, Position.CENTER, Fill.VERTICAL, new Insets(0, Dimens.scale(1.0), 0, 0)));

      ReportBuilder report = new ReportBuilder();
      dialog = new TitledControl(getSession(), "", report, ActionKind.CPU);

      report.addPanel(cpuModesPanel);

      add(dialog);
    }

    @NotNull
    @SuppressWarnings("WeakerAccess")
    JRadioButton createRadioButton(@NotNull String text, @NotNull String cardName, @NotNull ButtonGroup group) {
      JRadioButton button = ComponentUtils.createRadioButton(text);
      optionsPanel.bindRadio(button, cardName);
      group.add(button);
      return button;
    }

    @Override
    protected void populate() {
      CpuProfilingMode currentMode = context.getProfilingStatus().getCpuMode();
      // While a mode runs, all six radios are disabled, including the two borrowed sub-mode
      // radios, and the radio of the running mode is selected.
      if (currentMode != CpuProfilingMode.CPU_MODE_OFF) {
        dialog.setTitle("Stop CPU profiling");
        samplingRadio.setEnabled(false);
        asyncSamplingRadio.setEnabled(false);
        asyncCpuRadio.setEnabled(false);
        asyncPeriodicRadio.setEnabled(false);
        tracingRadio.setEnabled(false);
        callCountingRadio.setEnabled(false);

        if (currentMode == CpuProfilingMode.CPU_MODE_TRACING) {
          tracingRadio.setSelected(true);
        } else if (CpuProfilingModes.isSampling(currentMode)) {
          if (currentMode == CpuProfilingMode.CPU_MODE_SAMPLING) {
            samplingRadio.setSelected(true);
          } else {
            asyncSamplingRadio.setSelected(true);
            asyncCpuRadio.setSelected(currentMode == CpuProfilingMode.CPU_MODE_ASYNC_SAMPLING_CPU);
            asyncPeriodicRadio.setSelected(currentMode == CpuProfilingMode.CPU_MODE_ASYNC_SAMPLING_PERIODIC);
          }
        } else {
          callCountingRadio.setSelected(true);
        }
        optionsPanel.setOptionsEnabled(false);

      } else {
        // When profiling is off, every radio is re-enabled but the selections are left as they
        // were.
        dialog.setTitle("Start CPU profiling");
        samplingRadio.setEnabled(true);
        asyncSamplingRadio.setEnabled(true);
        asyncCpuRadio.setEnabled(true);
        asyncPeriodicRadio.setEnabled(true);
        tracingRadio.setEnabled(true);
        callCountingRadio.setEnabled(true);
        optionsPanel.setOptionsEnabled(true);
      }
    }
  }
}
