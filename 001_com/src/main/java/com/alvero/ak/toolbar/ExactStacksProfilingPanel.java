/*
 * Provides an allocation-profiling tab whose only starting choice is exact stack recording.
 * applySettings reads the record-each spinner and size limit field of an ExactStacksPanel and
 * submits ALLOC_MODE_EXACT_STACKS with those values. If allocation profiling already runs, it
 * submits ALLOC_MODE_OFF instead. The panel's populate loads the running values and locks the
 * controls, and refreshPanel shows the matching icon.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.IconSet;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.ActionKind;
import com.alvero.ui.context.ActionContext;
import com.alvero.util2.FileAccessException;
import com.alvero.support.StringUtils;
import com.alvero.util2.Checks;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.AllocationProfilingSettings;

import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

class ExactStacksProfilingPanel extends CaptureTab {
  public ExactStacksProfilingPanel(@NotNull CaptureContext context) {
    super(context);
    Checks.assertUnreachable();
  }

  @NotNull
  @Override
  public ControlPanel createPanel() {
    return newPanel();
  }

  @NotNull
  public ExactStacksPanel newPanel() {
    return new ExactStacksPanel(context);
  }

  @Override
  public void applySettings(@NotNull ActionContext actionContext) {
    AllocationProfilingMode mode;
    AllocationProfilingSettings.Builder builder = AllocationProfilingSettings.newBuilder();

    // When profiling already runs, the panel is not read and OFF is sent with empty settings.
    if (context.getProfilingStatus().isAllocationProfiling()) {
      mode = AllocationProfilingMode.ALLOC_MODE_OFF;
    } else {
      ExactStacksPanel panel = (ExactStacksPanel) getControlPanel();
      int recordEach = ComponentUtils.commitAndGetValue(panel.recordEachSpinner);
      String text = ComponentUtils.getTrimmedText(panel.sizeLimitField);
      Integer sizeLimitBytes = StringUtils.parseIntOrNull(text);
      // An unparseable size aborts the apply with a FileAccessException before submit; a negative
      // size is not rejected here.
      if (sizeLimitBytes == null) {
        throw new FileAccessException("Size should be a number");
      }
      mode = AllocationProfilingMode.ALLOC_MODE_EXACT_STACKS;
      builder.setSizeLimitBytes(sizeLimitBytes).setRecordEach(recordEach);
    }

    // The copy is needed because mode is assigned in two branches, so it is not effectively final
    // for the lambda; builder.build() runs when the submitted task runs.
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

  static final class ExactStacksPanel extends ControlPanel {
    private final JSpinner recordEachSpinner;
    private final JTextField sizeLimitField;

    private final TitledControl dialog;

    public ExactStacksPanel(@NotNull CaptureContext context) {
      super(context);

      ReportBuilder report = new ReportBuilder();
      // Created with an empty title; populate sets Start or Stop wording.
      dialog = new TitledControl(getSession(), "", report, ActionKind.ALLOCATION);
      report.addText("Record thread and stack trace where objects are allocated.");
      report.addSeparator();
      report.addComponent(ComponentUtils.createLabel("Use to find code that produces excessive garbage (lots of temporary objects),\n" +
                                                     "as well as to learn where particular objects are created.\n" +
                                                     " \n" +
                                                     "Profiling overhead depends on application and the settings below."));
      // The spinner and field are taken from a MemoryOverheadPanel, so applySettings and populate
      // work on the controls that this panel displays.
      MemoryOverheadPanel memoryPanel = new MemoryOverheadPanel(true);
      sizeLimitField = memoryPanel.sizeField;
      recordEachSpinner = memoryPanel.sizeSpinner;

      report.addSeparator();
      report.addComponent(memoryPanel);

      add(dialog);
    }

    @Override
    protected void populate() {
      // While profiling runs, the running settings are shown in disabled controls; once stopped,
      // the controls are re-enabled with whatever values they last held.
      if (context.getProfilingStatus().isAllocationProfiling()) {
        dialog.setTitle("Stop object allocation profiling");
        AllocationProfilingSettings settings = context.getProfilingSettings().getAllocationSettings();
        recordEachSpinner.setValue(settings.getRecordEach());
        sizeLimitField.setText(Integer.toString(settings.getSizeLimitBytes()));
        recordEachSpinner.setEnabled(false);
        sizeLimitField.setEnabled(false);
      } else {
        dialog.setTitle("Start object allocation profiling");
        recordEachSpinner.setEnabled(true);
        sizeLimitField.setEnabled(true);
      }
    }
  }
}
