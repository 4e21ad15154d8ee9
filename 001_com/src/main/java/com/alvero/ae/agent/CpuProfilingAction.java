/*
 * Menu action that toggles CPU profiling on the agent, with a popup item where the user picks
 * sampling, tracing, asynchronous sampling or call counting. perform turns profiling off when it
 * is running; otherwise it reads the selected radio button from the cached popup item to choose
 * the mode and flags, and sends them through runAction. The item's updateState mirrors the running
 * mode back into the buttons and mode selector, and disables them while any mode other than off is
 * active.
 */
package com.alvero.ae.agent;

import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.snapshot.ModeUtils;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.ProfilingLabels;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.Scale;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.Spacer;
import com.alvero.ui.Tooltip;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.controls.ModeSelector;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class CpuProfilingAction extends ProfilingMenuAction {
  public CpuProfilingAction(@NotNull AgentContext context) {
    super(context);
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    // Buttons are checked in this order: tracing, call counting, asynchronous sampling, and
    // otherwise plain sampling, which is also the default selection. Both sampling kinds get
    // sampling flags and tracing gets tracing flags; call counting and off send null.
    CpuProfilingMode mode;
    String flags;

    if (this.context.getStatus().isCpuProfiling()) {
      mode = CpuProfilingMode.CPU_MODE_OFF;
      flags = null;
    } else {
      CpuProfilingItem component = (CpuProfilingItem) getOrCreateComponent();

      if (component.tracingButton.isSelected()) {
        mode = CpuProfilingMode.CPU_MODE_TRACING;
        flags = ProfilingLabels.tracingFlags();
      } else if (component.callCountingButton.isSelected()) {
        mode = CpuProfilingMode.CPU_MODE_CALL_COUNTING;
        flags = null;
      } else if (component.asyncSamplingButton.isSelected()) {
        // The exact asynchronous mode comes from the settings panel's mode selector, converted by
        // Checks.toCpuProfilingMode.
        mode = Checks.toCpuProfilingMode(component.modeSelector.getSelectedMode());
        flags = ProfilingLabels.samplingFlags();
      } else {
        mode = CpuProfilingMode.CPU_MODE_SAMPLING;
        flags = ProfilingLabels.samplingFlags();
      }
    }

    runAction(() -> agent.setCpuProfilingMode(mode, flags));
  }

  @NotNull
  public CpuProfilingItem createCpuItem() {
    return new CpuProfilingItem(context);
  }

  @Override
  public void update(@NotNull ActionContext context) {
    super.update(context);

    ProfilingSettings settings = getSettings();

    if (this.context.getStatus().isCpuProfiling()) {
      setLabel(settings.cpuStopLabel);
    } else {
      setLabel(settings.cpuStartLabel);
    }
  }

  @Override
  @NotNull
  public ActionItem createPopupComponent() {
    return createCpuItem();
  }

  static final class CpuProfilingItem extends ActionItem {
    @NotNull
    private final JRadioButton samplingButton;

    @NotNull
    private final JRadioButton asyncSamplingButton;

    @NotNull
    private final JRadioButton tracingButton;

    @NotNull
    private final JRadioButton callCountingButton;

    @NotNull
    private final ModeSelector<CpuProfilingMode> modeSelector;

    @NotNull
    private final ActionButton actionButton;

    @NotNull
    private final CpuSettingsPanel settingsPanel;

    public CpuProfilingItem(@NotNull AgentContext context) {
      super(context);

      // The settings panel must exist before the createModeButton calls below, because each call
      // binds its button to this panel. Creating the buttons first would dereference a null field.
      settingsPanel = new CpuSettingsPanel(context.getSettingsHolder().getSettings());
      modeSelector = settingsPanel.modeSelector;

      ButtonGroup group = new ButtonGroup();

      samplingButton = createModeButton("Sampling", "sampling", group);
      tracingButton = createModeButton("Tracing", "tracing", group);
      asyncSamplingButton = createModeButton("Asynchronous sampling", "asyncSampling", group);
      callCountingButton = createModeButton("Call counting", "callCounting", group);

      // Selecting sampling up front means perform falls through to CPU_MODE_SAMPLING when the user
      // changes nothing.
      samplingButton.setSelected(true);

      GridBuilder buttonPanelBuilder = new GridBuilder();

      int inset = Scale.scale(1.0);
      buttonPanelBuilder.addItem(samplingButton).setGap(inset);
      buttonPanelBuilder.addItem(tracingButton).setGap(inset);
      buttonPanelBuilder.layout();

      // The tooltip content is a grid-bag panel holding the button grid, a spacer and the settings
      // panel, each with vertical fill and scaled insets.
      JPanel panel = new JPanel(new GridBagLayout());
      panel.add(buttonPanelBuilder.build(),
                new GridConstraints(0, 0, 1, 1,
                                    0, 0, Anchor.CENTER, Fill.VERTICAL,
                                    new Insets(0, 0, 0, Scale.scale(1.0))));
      panel.add(new Spacer(),
                new GridConstraints(1, 0, 1, 1,
                                    0, 0, Anchor.CENTER, Fill.VERTICAL));
      panel.add(settingsPanel,
                new GridConstraints(2, 0, 1, 1,
                                    0, 0, Anchor.CENTER, Fill.VERTICAL,
                                    new Insets(0, Scale.scale(1.0), 0, 0)));

      Tooltip tooltip = new Tooltip();
      actionButton = new ActionButton(getSettings(), "", tooltip, MenuIcons.cpuIcon);
      tooltip.setComponent(panel);

      add(actionButton);
    }

    @NotNull
    JRadioButton createModeButton(@NotNull String title, @NotNull String id, @NotNull ButtonGroup group) {
      JRadioButton button = SwingUtils.createRadioButton(title);
      settingsPanel.bindButton(button, id);
      group.add(button);
      return button;
    }

    @Override
    protected void updateState() {
      CpuProfilingMode mode = context.getStatus().getCpuMode();

      // Mode controls can be edited only while CPU profiling is off, so the selection cannot
      // change during a running session.
      boolean enabled = (mode == CpuProfilingMode.CPU_MODE_OFF);

      modeSelector.setEnabled(enabled);
      asyncSamplingButton.setEnabled(enabled);
      callCountingButton.setEnabled(enabled);
      samplingButton.setEnabled(enabled);
      tracingButton.setEnabled(enabled);

      if (mode != CpuProfilingMode.CPU_MODE_OFF) {
        actionButton.setTitle("Stop CPU profiling");

        // Syncs the buttons with the agent's running mode. Tracing selects tracing. A mode that
        // ModeUtils counts as asynchronous sampling selects the sampling button when it is
        // CPU_MODE_SAMPLING; otherwise it selects the asynchronous button and that mode in the
        // selector. Anything else selects call counting.
        if (mode == CpuProfilingMode.CPU_MODE_TRACING) {
          tracingButton.setSelected(true);
        } else if (ModeUtils.isAsyncSampling(mode)) {
          if (mode == CpuProfilingMode.CPU_MODE_SAMPLING) {
            samplingButton.setSelected(true);
          } else {
            asyncSamplingButton.setSelected(true);
            modeSelector.select(mode);
          }
        } else {
          callCountingButton.setSelected(true);
        }

        settingsPanel.setSettingsEnabled(false);
      } else {
        actionButton.setTitle("Start CPU profiling");
        settingsPanel.setSettingsEnabled(true);
      }
    }
  }

  public static final boolean TRACE_FLAG_ENABLED = false;
}
