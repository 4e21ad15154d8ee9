/*
 * Toggles CPU profiling and lets the user pick sampling, tracing or call counting before starting.
 * applySettings reads the running state through useCache: when running it sends the off mode,
 * otherwise it maps the selected radio button to a mode and lets the matching part of the options
 * editor fill the builder. The options panel binds each radio button to that editor and lays out
 * buttons, a separator and the editor side by side. refreshState swaps the start and stop labels
 * from the same state.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.VerticalSeparator;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.CpuProfilingOptions;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class CpuProfilingAction extends CachedSettingPanel {

  CpuProfilingAction(@NotNull ProfilingPanel profilingPanel) {
    super(
        profilingPanel,
        "Start CPU profiling",
        "Stop CPU profiling",
        ActionResources.cpuProfiling);
    setComponentFactory(CpuOptionsPanel::new, this::applySettings);
  }

  @Override
  protected boolean useCache() {
    return panel.getState().isCpuProfiling();
  }

  /**
   * Buttons are checked tracing first, then call counting, so sampling is both the explicit choice
   * and the fallback when neither is selected; call counting adds nothing to the builder, and the
   * off case sends an empty options message.
   */
  private void applySettings(@NotNull CpuOptionsPanel optionsPanel) {
    CpuProfilingOptions.Builder optionsBuilder =
        CpuProfilingOptions.newBuilder();
    CpuProfilingMode mode;
    if (useCache()) {
      mode = CpuProfilingMode.CPU_MODE_OFF;
    } else {
      if (optionsPanel.tracingButton.isSelected()) {
        optionsPanel.optionsEditor.tracingOptions.applyTo(optionsBuilder);
        mode = CpuProfilingMode.CPU_MODE_TRACING;
      } else if (optionsPanel.callCountingButton.isSelected()) {
        mode = CpuProfilingMode.CPU_MODE_CALL_COUNTING;
      } else {
        optionsPanel.optionsEditor.samplingOptions.applyTo(optionsBuilder);
        mode = CpuProfilingMode.CPU_MODE_SAMPLING;
      }
    }
    // The builder is built inside the lambda, so it is read when runAction runs it, after the
    // branch has filled it.
    runAction(() -> controller.startProfiling(mode, optionsBuilder.build()));
  }

  @Override
  public void refreshState(@NotNull ActionContext context) {
    super.refreshState(context);
    if (useCache()) {
      setLabelText(getSettings().stopCpuProfiling);
    } else {
      setLabelText(getSettings().startCpuProfiling);
    }
  }

  /**
   * Non-static because it calls the outer action's getSettings.
   */
  private final class CpuOptionsPanel extends JPanel {

    @NotNull private final JRadioButton samplingButton;
    @NotNull private final JRadioButton tracingButton;
    @NotNull private final JRadioButton callCountingButton;
    @NotNull private final CpuOptionsEditor optionsEditor;

    CpuOptionsPanel() {
      super(new GridBagLayout());

      // Must come before the buttons: createRadioButton binds each button to optionsEditor, which
      // would still be null here otherwise and throw a NullPointerException.
      optionsEditor = new CpuOptionsEditor(getSettings());

      ButtonGroup buttonGroup = new ButtonGroup();
      samplingButton = createRadioButton("Sampling", CpuProfilingMode.CPU_MODE_SAMPLING, buttonGroup);
      tracingButton = createRadioButton("Tracing", CpuProfilingMode.CPU_MODE_TRACING, buttonGroup);
      callCountingButton =
          createRadioButton(
              "Call counting", CpuProfilingMode.CPU_MODE_CALL_COUNTING, buttonGroup);

      // Sampling starts selected, matching the fallback branch in applySettings.
      samplingButton.setSelected(true);

      GridBuilder leftPanelBuilder = new GridBuilder();
      leftPanelBuilder
          .addStretched(samplingButton)
          .setGap(DpiScale.scaleToCellWidth(1.0));
      leftPanelBuilder
          .addStretched(tracingButton)
          .setGap(DpiScale.scaleToCellWidth(1.0));
      leftPanelBuilder.addStretched(callCountingButton).setGap(DpiScale.scaleToCellWidth(1.0));
      leftPanelBuilder.addVerticalSpacer();

      // The first constraint argument steps 0, 1, 2 across the three children, putting buttons,
      // separator and editor in that order; the right inset here and the left inset on the editor
      // leave one scaled cell width on each side of the separator.
      add(
          leftPanelBuilder.createPanel(),
          new GridConstraints(
              0,
              0,
              1,
              1,
              0,
              0,
              Anchor.CENTER,
              Fill.VERTICAL,
              new Insets(0, 0, 0, DpiScale.scaleToCellWidth(1.0))));
      add(
          new VerticalSeparator(),
          new GridConstraints(
              1, 0, 1, 1, 0, 0, Anchor.CENTER, Fill.VERTICAL));
      add(
          optionsEditor,
          new GridConstraints(
              2,
              0,
              1,
              1,
              0,
              0,
              Anchor.CENTER,
              Fill.VERTICAL,
              new Insets(0, DpiScale.scaleToCellWidth(1.0), 0, 0)));
    }

    @NotNull
    JRadioButton createRadioButton(
        @NotNull String title, @NotNull CpuProfilingMode baseOption, @NotNull ButtonGroup buttonGroup) {
      JRadioButton newButton = SwingUtils.createRadioButton(title);
      optionsEditor.bindRadioButton(newButton, baseOption);
      buttonGroup.add(newButton);
      return newButton;
    }
  }
}
