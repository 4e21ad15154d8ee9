/*
 * Toggles thread profiling with a choice between recording states and stacks or states only.
 * applySettings checks useCache: when thread profiling runs it sends the off mode, otherwise the
 * selected radio button picks the mode. The options panel binds each button to a
 * ThreadStateModeSettings editor under a string key and places buttons, a separator and that
 * editor side by side. refreshState swaps the start and stop labels from the same state.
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
import com.alvero.protocol.generated.ThreadProfilingMode;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class ThreadProfilingAction extends CachedSettingPanel {

  ThreadProfilingAction(@NotNull ProfilingPanel panel) {
    super(
        panel,
        "Start thread profiling",
        "Stop thread profiling",
        ActionResources.threadProfiling);
    setComponentFactory(ThreadOptionsPanel::new, this::applySettings);
  }

  @Override
  public void refreshState(@NotNull ActionContext context) {
    super.refreshState(context);
    // Same state test as applySettings, so the label always names the action the next run will
    // perform.
    if (useCache()) {
      setLabelText(getSettings().stopThreadProfiling);
    } else {
      setLabelText(getSettings().startThreadProfiling);
    }
  }

  @Override
  protected boolean useCache() {
    return panel.getState().isThreadProfiling();
  }

  /**
   * Only the full button is checked; any other case, including no selection, falls to the
   * states-only mode.
   */
  private void applySettings(@NotNull ThreadOptionsPanel optionsPanel) {
    ThreadProfilingMode mode;
    if (useCache()) {
      mode = ThreadProfilingMode.THREAD_MODE_OFF;
    } else {
      if (optionsPanel.fullModeButton.isSelected()) {
        mode = ThreadProfilingMode.THREAD_MODE_FULL;
      } else {
        mode = ThreadProfilingMode.THREAD_MODE_STATES;
      }
    }
    runAction(() -> controller.startProfiling(mode));
  }

  /**
   * Non-static because it calls the outer action's getSettings.
   */
  private final class ThreadOptionsPanel extends JPanel {

    @NotNull private final JRadioButton fullModeButton;
    @NotNull private final JRadioButton statesModeButton;
    @NotNull private final ThreadStateModeSettings optionsEditor;

    public ThreadOptionsPanel() {
      super(new GridBagLayout());

      // Created before the buttons, since createRadioButton binds each button to optionsEditor and
      // would otherwise hit a null field.
      optionsEditor = new ThreadStateModeSettings(getSettings());

      ButtonGroup buttonGroup = new ButtonGroup();
      // The strings "full" and "states" are the keys the buttons are bound under in the editor,
      // separate from the protocol modes chosen in applySettings.
      fullModeButton = createRadioButton("States and stacks", "full", buttonGroup);
      statesModeButton = createRadioButton("States", "states", buttonGroup);
      // Full mode starts selected, so the default request is THREAD_MODE_FULL.
      fullModeButton.setSelected(true);

      GridBuilder leftPanelBuilder = new GridBuilder();
      // One scaled gap is computed once and shared by both buttons.
      int leftPanelGap = DpiScale.scaleToCellWidth(1.0);
      leftPanelBuilder.addStretched(fullModeButton).setGap(leftPanelGap);
      leftPanelBuilder.addStretched(statesModeButton).setGap(leftPanelGap);
      leftPanelBuilder.addVerticalSpacer();

      // Children go left to right as buttons, separator, editor; the right inset here and the left
      // inset on the editor put one scaled cell width on each side of the separator.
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
        @NotNull String title, @NotNull String baseOption, @NotNull ButtonGroup buttonGroup) {
      JRadioButton newButton = SwingUtils.createRadioButton(title);
      optionsEditor.bindRadioButton(newButton, baseOption);
      buttonGroup.add(newButton);
      return newButton;
    }
  }
}
