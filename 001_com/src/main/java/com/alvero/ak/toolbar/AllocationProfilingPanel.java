/*
 * Provides the toolbar tab that starts or stops object allocation profiling. applySettings reads
 * the controls of an AllocationModePanel, builds an AllocationProfilingMode and
 * AllocationProfilingSettings, and submits a controller.setMode call with both. refreshPanel picks
 * the on or off icon. The inner panel places three mode radios beside an AllocationModesPanel
 * whose spinner, fields and check box it borrows. populate syncs the title, selection and enabled
 * state with the current status, so a running mode is shown read-only and the next apply turns it
 * off.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.Position;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.Dimens;
import com.alvero.ui.IconSet;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.ColorStrip;
import com.alvero.ui.ActionKind;
import com.alvero.ui.context.ActionContext;
import com.alvero.util2.FileAccessException;
import com.alvero.support.StringUtils;
import com.alvero.util2.Checks;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.AllocationProfilingSettings;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

final class AllocationProfilingPanel extends CaptureTab {
  @SuppressWarnings("WeakerAccess")
  public AllocationProfilingPanel(@NotNull CaptureContext context) {
    super(context);
  }

  @NotNull
  @Override
  public ControlPanel createPanel() {
    return newPanel();
  }

  @NotNull
  @SuppressWarnings("WeakerAccess")
  public AllocationModePanel newPanel() {
    return new AllocationModePanel(context);
  }

  @Override
  public void applySettings(@NotNull ActionContext actionContext) {
    // When profiling already runs, the panel is not read at all: the mode is OFF and the settings
    // builder stays empty.
    AllocationProfilingMode mode;
    AllocationProfilingSettings.Builder builder = AllocationProfilingSettings.newBuilder();

    if (context.getProfilingStatus().isAllocationProfiling()) {
      mode = AllocationProfilingMode.ALLOC_MODE_OFF;
    } else {
      AllocationModePanel panel = (AllocationModePanel) getControlPanel();
      // Radios are checked in order classic, then heap sampling; anything else falls through to
      // object counting, which sends no settings.
      if (panel.classicRadio.isSelected()) {
        int recordEach = ComponentUtils.commitAndGetValue(panel.recordEachSpinner);
        String text = ComponentUtils.getTrimmedText(panel.sizeLimitField);
        Integer sizeLimitBytes = StringUtils.parseIntOrNull(text);
        // A size that fails to parse aborts the apply with a FileAccessException before anything
        // is submitted; unlike the heap interval, a negative size is not rejected here.
        if (sizeLimitBytes == null) {
          throw new FileAccessException("Size should be a number");
        }
        // The check box only chooses between the two classic modes; both carry the same size limit
        // and record-each values.
        mode = panel.sampledStacksBox.isSelected() ? AllocationProfilingMode.ALLOC_MODE_SAMPLED_STACKS : AllocationProfilingMode.ALLOC_MODE_EXACT_STACKS;
        builder.setSizeLimitBytes(sizeLimitBytes).setRecordEach(recordEach);
      } else if (panel.heapSamplingRadio.isSelected()) {
        String text = ComponentUtils.getTrimmedText(panel.heapIntervalField);
        Integer heapSamplingInterval = StringUtils.parseIntOrNull(text);
        // A parsed -1 throws, while 0 is accepted as the interval.
        if (heapSamplingInterval == null || heapSamplingInterval < 0) {
          throw new FileAccessException("Heap sampling interval should be a non-negative number of bytes");
        }
        mode = AllocationProfilingMode.ALLOC_MODE_HEAP_SAMPLING;
        builder.setHeapSamplingInterval(heapSamplingInterval);
      } else {
        mode = AllocationProfilingMode.ALLOC_MODE_OBJECT_COUNTING;
      }
    }

    // mode is assigned in several branches, so it is not effectively final and the lambda cannot
    // capture it; this copy can. builder.build() runs inside the lambda, so the settings are built
    // when the submitted task runs.
    final AllocationProfilingMode finalMode = mode;
    submit(() -> controller.setMode(finalMode, builder.build()));
  }

  @Override
  public void refreshPanel(@NotNull ActionContext actionContext) {
    super.refreshPanel(actionContext);
    IconSet iconSet = getIcons();
    if (context.getProfilingStatus().isAllocationProfiling()) {
      setIcon(iconSet.allocationOn);
    } else {
      setIcon(iconSet.allocationOff);
    }
  }

  @SuppressWarnings("WeakerAccess")
  static final class AllocationModePanel extends ControlPanel {
    private final JRadioButton classicRadio;
    private final JRadioButton heapSamplingRadio;
    private final JRadioButton countingRadio;
    @NotNull private final JSpinner recordEachSpinner;
    @NotNull private final JTextField sizeLimitField;
    @NotNull private final JCheckBox sampledStacksBox;
    private final JTextField heapIntervalField;

    /**
     * Created with an empty title; populate sets Start or Stop wording.
     */
    private final TitledControl dialog;
    private final AllocationModesPanel optionsPanel;

    @SuppressWarnings("WeakerAccess")
    public AllocationModePanel(@NotNull CaptureContext context) {
      super(context);

      // Must be assigned before the createRadioButton calls below, because that method binds each
      // radio to optionsPanel.
      optionsPanel = new AllocationModesPanel(context.owner.getSession());

      // extract components from AllocationModesPanel
      recordEachSpinner = optionsPanel.classicOptions.sizeSpinner;
      sizeLimitField = optionsPanel.classicOptions.sizeField;
      // requireNonNull makes construction fail at once if the options panel has no sampled-stacks
      // box, instead of failing later in applySettings or populate.
      sampledStacksBox = Objects.requireNonNull(optionsPanel.classicOptions.sampledStacks);
      heapIntervalField = optionsPanel.heapSamplingOptions.sampleIntervalField;

      // controls for directly switching mode
      ButtonGroup allocationModeGroup = new ButtonGroup();
      classicRadio = createRadioButton("Classic", "classic", allocationModeGroup);
      heapSamplingRadio = createRadioButton("Heap sampling", "heapSampling", allocationModeGroup);
      countingRadio = createRadioButton("Count allocated objects", "counting", allocationModeGroup);

      classicRadio.setSelected(true);

      @SuppressWarnings("CheckStyle")
      GridBuilder builder = new GridBuilder();
      int itemGap = Dimens.scale(1.0);
      builder.add(classicRadio).setGap(itemGap);
      builder.add(heapSamplingRadio).setGap(itemGap);
      builder.add(countingRadio).setGap(itemGap);
      builder.layout();

      @SuppressWarnings({"CheckStyle", "MagicConstant"})
      JPanel allocationOptionsPanel = new JPanel(new GridBagLayout());

      // Cells at positions 0, 1 and 2 hold the radio column with a scaled right inset, a
      // ColorStrip, and the options panel with a scaled left inset, so the strip has space on both
      // sides.
      allocationOptionsPanel.add(builder.getComponent(),
                                 new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Position.CENTER, Fill.VERTICAL, new Insets(0, 0, 0, Dimens.scale(1.0))));
      allocationOptionsPanel.add(new ColorStrip(),
                                 new GridConstraints(1, 0, 1, 1, 0.0, 0.0, Position.CENTER, Fill.VERTICAL));
      allocationOptionsPanel.add(optionsPanel,
                                 new GridConstraints(2, 0, 1, 1, 0.0, 0.0, Position.CENTER, Fill.VERTICAL, new Insets(0, Dimens.scale(1.0), 0, 0)));

      ReportBuilder report = new ReportBuilder();
      dialog = new TitledControl(getSession(), "", report, ActionKind.ALLOCATION);

      report.addPanel(allocationOptionsPanel);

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
      // Selections and field values are only overwritten while a mode runs; when profiling is off,
      // the controls keep their last values and are re-enabled.
      AllocationProfilingMode currentMode = context.getProfilingStatus().getAllocationMode();
      if (currentMode != AllocationProfilingMode.ALLOC_MODE_OFF) {
        dialog.setTitle("Stop object allocation profiling");
        classicRadio.setEnabled(false);
        heapSamplingRadio.setEnabled(false);
        countingRadio.setEnabled(false);

        if (currentMode == AllocationProfilingMode.ALLOC_MODE_OBJECT_COUNTING) {
          countingRadio.setSelected(true);
        } else {
          // Besides counting, only exact stacks, sampled stacks and heap sampling are expected;
          // any other mode reaches Checks.assertUnreachable. Heap sampling loads only the interval
          // field, and the other two modes load record-each and size limit.
          boolean sampledStacks = currentMode == AllocationProfilingMode.ALLOC_MODE_SAMPLED_STACKS;
          boolean heapSampling = currentMode == AllocationProfilingMode.ALLOC_MODE_HEAP_SAMPLING;
          boolean exactStacks = currentMode == AllocationProfilingMode.ALLOC_MODE_EXACT_STACKS;
          if (!sampledStacks && !heapSampling && !exactStacks) {
            Checks.assertUnreachable();
          }
          if (heapSampling) {
            heapSamplingRadio.setSelected(true);
          } else {
            classicRadio.setSelected(true);
          }

          AllocationProfilingSettings settings = context.getProfilingSettings().getAllocationSettings();

          if (heapSampling) {
            heapIntervalField.setText(Integer.toString(settings.getHeapSamplingInterval()));
          } else {
            recordEachSpinner.setValue(settings.getRecordEach());
            sizeLimitField.setText(Integer.toString(settings.getSizeLimitBytes()));
          }
          sampledStacksBox.setSelected(sampledStacks);
        }
        optionsPanel.setOptionsEnabled(false);

      } else {
        dialog.setTitle("Start object allocation profiling");
        classicRadio.setEnabled(true);
        heapSamplingRadio.setEnabled(true);
        countingRadio.setEnabled(true);
        optionsPanel.setOptionsEnabled(true);
      }
    }
  }
}
