package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.VerticalSeparator;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.AllocationProfilingOptions;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Starts allocation profiling in the mode picked in its options panel, or stops it when the panel
 * state reports it already running. The same action does both, branching on useCache().
 */
final class AllocationRecordingAction extends CachedSettingPanel {

  AllocationRecordingAction(@NotNull ProfilingPanel panel) {
    super(
        panel,
        "Start object allocation profiling",
        "Stop object allocation profiling",
        ActionResources.allocationProfiling);
    Preconditions2.check(true);

    // applySettings reads the buttons and editors of an AllocationOptionsPanel, the type that this
    // factory builds.
    setComponentFactory(AllocationOptionsPanel::new, this::applySettings);
  }

  @Override
  protected boolean useCache() {
    // True while allocation profiling is running. Both applySettings and refreshState branch on
    // it.
    return panel.getState().isAllocationProfiling();
  }

  private void applySettings(@NotNull AllocationOptionsPanel optionsPanel) {
    // These defaults go out on every path, stop included: record each 10, size limit 4096 bytes,
    // heap sampling interval 128 * 1024 = 131072. Only the selected mode's editor overrides any of
    // them.
    AllocationProfilingOptions.Builder optionsBuilder =
        AllocationProfilingOptions.newBuilder()
            .setRecordEach(10)
            .setSizeLimitBytes(4096)
            .setHeapSamplingInterval(128 * 1024);
    // Assigned exactly once on each path, so it stays effectively final and the lambda below can
    // capture it.
    AllocationProfilingMode mode;
    // Stopping reuses startProfiling with ALLOC_MODE_OFF and the default options, and the panel is
    // not read.
    if (useCache()) {
      mode = AllocationProfilingMode.ALLOC_MODE_OFF;
    } else {
      // The buttons share one group, so at most one is selected and the order of these checks does
      // not change the result.
      if (optionsPanel.bciButton.isSelected()) {
        mode = AllocationProfilingMode.ALLOC_MODE_BCI;
        optionsPanel.optionsEditor.bciInterval.applyTo(optionsBuilder);
      } else if (optionsPanel.heapSamplingButton.isSelected()) {
        mode = AllocationProfilingMode.ALLOC_MODE_HEAP_SAMPLING;
        optionsPanel.optionsEditor.heapSamplingInterval.applyTo(optionsBuilder);
      } else {
        // Heap sampling is preselected and the buttons share one group, so falling through both
        // checks means object counting is selected. That mode sends only the defaults.
        mode = AllocationProfilingMode.ALLOC_MODE_OBJECT_COUNTING;
      }
    }
    // build() runs inside the lambda, so the options are built when runAction executes it, not
    // here.
    runAction(() -> controller.startProfiling(mode, optionsBuilder.build()));
  }

  @Override
  public void refreshState(@NotNull ActionContext context) {
    // The base state is refreshed first, and then the label follows useCache for the current panel
    // state.
    super.refreshState(context);
    if (useCache()) {
      setLabelText(getSettings().stopAllocationProfiling);
    } else {
      setLabelText(getSettings().startAllocationProfiling);
    }
  }

  /**
   * Not static, because it needs getSettings() of the enclosing action to build its editor.
   */
  private final class AllocationOptionsPanel extends JPanel {

    @NotNull private final JRadioButton heapSamplingButton;
    @NotNull private final JRadioButton bciButton;
    @NotNull private final JRadioButton objectCountingButton;
    @NotNull private final AllocationOptionsEditor optionsEditor;

    public AllocationOptionsPanel() {
      // GridBagLayout is needed for the GridConstraints that are passed to add below.
      super(new GridBagLayout());

      // Must exist before the buttons are created, because createRadioButton binds each button to
      // this editor.
      optionsEditor = new AllocationOptionsEditor(getSettings());

      // One group, so selecting a button deselects the others, which the fall-through in
      // applySettings relies on.
      ButtonGroup buttonGroup = new ButtonGroup();
      heapSamplingButton =
          createRadioButton(
              "Heap sampling", AllocationProfilingMode.ALLOC_MODE_HEAP_SAMPLING, buttonGroup);
      bciButton =
          createRadioButton(
              "Bytecode instrumentation", AllocationProfilingMode.ALLOC_MODE_BCI, buttonGroup);
      objectCountingButton =
          createRadioButton(
              "Object counting", AllocationProfilingMode.ALLOC_MODE_OBJECT_COUNTING, buttonGroup);
      // Preselected so that one mode is selected from the start.
      heapSamplingButton.setSelected(true);

      GridBuilder leftPanelBuilder = new GridBuilder();
      leftPanelBuilder
          .addStretched(heapSamplingButton)
          .setGap(DpiScale.scaleToCellWidth(1.0));
      leftPanelBuilder
          .addStretched(bciButton)
          .setGap(DpiScale.scaleToCellWidth(1.0));
      leftPanelBuilder.addStretched(objectCountingButton).setGap(DpiScale.scaleToCellWidth(1.0));
      leftPanelBuilder.addVerticalSpacer();

      // The left panel, separator and editor take positions 0, 1 and 2. The one-cell right inset
      // here and the left inset on the editor leave equal space on each side of the separator.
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
      // The separator has no insets; the insets of its neighbours set the space on either side of
      // it.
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
        @NotNull String title,
        @NotNull AllocationProfilingMode baseOption,
        @NotNull ButtonGroup buttonGroup) {
      // The listener is bound before the button joins the group, so
      // heapSamplingButton.setSelected(true) later fires SELECTED and shows the heap sampling
      // page.
      JRadioButton newButton = SwingUtils.createRadioButton(title);
      optionsEditor.bindRadioButton(newButton, baseOption);
      buttonGroup.add(newButton);
      return newButton;
    }
  }
}
