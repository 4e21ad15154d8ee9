/*
 * Menu action that toggles object allocation profiling on the connected agent, plus its popup
 * item. perform reads the agent status. When profiling is running it sends the off mode; otherwise
 * it sends the BCI mode with an interval taken from the popup's text field. The request goes
 * through runAction. update and the item's updateState read the same status to pick start or stop
 * labels, and the item locks the interval field while profiling runs.
 */
package com.alvero.ae.agent;

import com.alvero.common.IdeConnectionException;
import com.alvero.util.NumberParser;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.AllocationProfilingSettings;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.Scale;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.Tooltip;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.context.ActionContext;

import javax.swing.JTextField;

class AllocationProfilingAction extends ProfilingMenuAction {
  public AllocationProfilingAction(@NotNull AgentContext context) {
    super(context);

    Checks.setChecksEnabled(true);
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    // Both modes send these fixed values, record-each 10 and a size limit of 4096 bytes; only the
    // interval comes from user input.
    AllocationProfilingSettings.Builder settingsBuilder = AllocationProfilingSettings.newBuilder()
            .setRecordEach(10)
            .setSizeLimitBytes(4096);

    AllocationProfilingMode mode;
    if (this.context.getStatus().isAllocationProfiling()) {
      mode = AllocationProfilingMode.ALLOC_MODE_OFF;
    } else {
      mode = AllocationProfilingMode.ALLOC_MODE_BCI;

      // Reads the field of the cached popup item, so the value is whatever the user typed in the
      // popup that getOrCreateComponent hands out. The cast holds because createPopupComponent
      // returns an AllocationProfilingItem.
      String intervalString = SwingUtils.getText(((AllocationProfilingItem) getOrCreateComponent()).intervalField);

      // A blank field leaves the interval unset in the settings. A text such as "512" is parsed
      // and sent as setIntervalBytes(512).
      if (!intervalString.isBlank()) {
        Integer interval = NumberParser.parse(intervalString);
        // A null parse result is treated as non-numeric input. The exception is thrown before
        // runAction, so the agent is not called at all.
        if (interval == null) {
          throw new IdeConnectionException("Interval should be a number of bytes");
        }
        settingsBuilder.setIntervalBytes(interval);
      }
    }

    runAction(() -> agent.setAllocationProfiling(mode, settingsBuilder.build()));
  }

  @NotNull
  public AllocationProfilingItem createAllocationItem() {
    return new AllocationProfilingItem(context);
  }

  @Override
  public void update(@NotNull ActionContext context) {
    super.update(context);

    ProfilingSettings settings = getSettings();
    if (this.context.getStatus().isAllocationProfiling()) {
      setLabel(settings.allocationStopLabel);
    } else {
      setLabel(settings.allocationStartLabel);
    }
  }

  @Override
  @NotNull
  public ActionItem createPopupComponent() {
    return createAllocationItem();
  }

  static final class AllocationProfilingItem extends ActionItem {
    @NotNull
    private final JTextField intervalField;

    private final ActionButton allocationButton;

    public AllocationProfilingItem(@NotNull AgentContext context) {
      super(context);

      Tooltip tooltip = new Tooltip();
      allocationButton = new ActionButton(getSettings(), "", tooltip, MenuIcons.allocationIcon);
      tooltip.setText("Record thread and stack trace where objects are allocated.");
      tooltip.addSeparator();
      tooltip.addComponent(
              SwingUtils.createDescription("""
                                                   Use to find code that produces excessive garbage (lots of temporary objects),
                                                   as well as to learn where particular objects are created.
                                                   """));

      IntervalPanel intervalPanel = new IntervalPanel();
      intervalPanel.setDescription("""
                                           The profiler maintains a per-thread counter of allocated memory.
                                           When the counter exceeds the interval, the allocation is recorded.
                                           Larger intervals reduce overhead but capture fewer allocations.
                                           """);

      GridBuilder settingsBuilder = new GridBuilder();
      settingsBuilder.add(ComponentUtils.createLabel("Profiling settings")).insets.top = Scale.scale(2.0);
      GridBuilder intervalBuilder = new GridBuilder();
      intervalBuilder.addPanel(intervalPanel);
      settingsBuilder.add(intervalBuilder.build()).insets.top = Scale.scale(1.0);

      // Keeps the panel's input field so perform and updateState can read it and lock it after the
      // panel is placed in the tooltip.
      intervalField = intervalPanel.intervalInput;

      tooltip.addComponent(settingsBuilder.build());

      add(allocationButton);
    }

    @Override
    protected void updateState() {
      if (context.getStatus().isAllocationProfiling()) {
        allocationButton.setTitle("Stop object allocation profiling");

        final AllocationProfilingSettings settings = context.getAgent().getAllocationProfilingSettings();
        // While profiling runs, the field shows the interval the agent reports, if it has one;
        // otherwise the earlier text stays. The field is then disabled so it cannot be edited
        // mid-run.
        if (settings.hasIntervalBytes()) {
          String value = Integer.toString(settings.getIntervalBytes());
          intervalField.setText(value);
        }

        intervalField.setEnabled(false);
      } else {
        allocationButton.setTitle("Start object allocation profiling");
        intervalField.setEnabled(true);
      }
    }
  }
}
