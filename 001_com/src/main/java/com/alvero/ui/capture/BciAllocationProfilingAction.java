/*
 * Toggles allocation profiling that records where objects are allocated. useCache reports whether
 * that profiling is already running, applySettings turns the answer into either an off request or
 * a BCI request with interval settings, and refreshState picks the matching label. The constructor
 * registers the options panel factory together with applySettings, which receives that panel.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.ActionResources;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.AllocationProfilingOptions;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

class BciAllocationProfilingAction extends CachedSettingPanel {

  BciAllocationProfilingAction(@NotNull ProfilingPanel panel) {
    super(
        panel,
        "Start object allocation profiling",
        "Stop object allocation profiling",
        ActionResources.allocationProfiling);
    Preconditions2.check(false);

    setComponentFactory(BciAllocationOptionsPanel::new, this::applySettings);
  }

  @Override
  protected boolean useCache() {
    // True while allocation profiling runs, so the next run of the action becomes a stop request.
    return panel.getState().isAllocationProfiling();
  }

  private void applySettings(@NotNull BciAllocationOptionsPanel optionsPanel) {
    // Record-each 10 and a 4096-byte size limit are set before the mode is chosen, so the off
    // request carries them too; the on branch passes this builder to the interval option
    // afterwards.
    AllocationProfilingOptions.Builder optionsBuilder =
        AllocationProfilingOptions.newBuilder().setRecordEach(10).setSizeLimitBytes(4096);
    AllocationProfilingMode mode;
    // State is read when settings are applied; if profiling is running, the panel's interval
    // choice is ignored.
    if (useCache()) {
      mode = AllocationProfilingMode.ALLOC_MODE_OFF;
    } else {
      mode = AllocationProfilingMode.ALLOC_MODE_BCI;
      optionsPanel.options.applyTo(optionsBuilder);
    }
    // The options message is built only when runAction executes the lambda, from the builder as
    // left by the branch above.
    runAction(() -> controller.startProfiling(mode, optionsBuilder.build()));
  }

  @Override
  public void refreshState(@NotNull ActionContext context) {
    super.refreshState(context);
    if (useCache()) {
      setLabelText(getSettings().stopAllocationProfiling);
    } else {
      setLabelText(getSettings().startAllocationProfiling);
    }
  }

  private static final class BciAllocationOptionsPanel extends JPanel {

    /**
     * Read by applySettings from the outer class, hence a field rather than a local.
     */
    @NotNull private final AllocationIntervalOption options;

    public BciAllocationOptionsPanel() {
      super(new GridBagLayout());

      RowPanel infoPanel = new RowPanel();
      infoPanel.addTextLinesAndBreak("Record thread and stack trace where objects are allocated.");
      infoPanel.addDefaultGap();
      infoPanel.addComponentAndBreak(
          SwingUtils.createLabel(
              "Use to find code that produces excessive garbage (lots of temporary objects),\n"
                  + "as well as to learn where particular objects are created.\n"));
      options = new AllocationIntervalOption();
      GridBuilder optionsRow = new GridBuilder();
      // The heading gets a top inset of 2.0 scaled cell widths and the option row 1.0, both
      // through DpiScale so spacing follows screen scaling.
      optionsRow.addComponent(SwingUtils2.createMediumLabel("Options")).insets.top =
          DpiScale.scaleToCellWidth(2.0);
      optionsRow.addComponent(options).insets.top = DpiScale.scaleToCellWidth(1.0);
      infoPanel.addComponentAndBreak(optionsRow.createPanel());
      this.add(infoPanel);
    }
  }
}
