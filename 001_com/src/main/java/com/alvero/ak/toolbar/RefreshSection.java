/*
 * Toolbar section whose action asks the capture context's updater for a refresh, and whose control
 * panel shows a titled description of that action.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.ActionKind;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

final class RefreshSection extends CaptureTab {

  public RefreshSection(@NotNull CaptureContext context) {
    super(context);

    setAction(getActions().refresh);
  }

  @Override
  public void execute(@NotNull ActionContext context) {
    // The ActionContext argument is not used; the refresh goes through the updater that the
    // capture context holds.
    captureContext.getUpdater().refresh();
  }

  @NotNull
  public RefreshSectionPanel createRefreshPanel() {
    return new RefreshSectionPanel(captureContext);
  }

  @NotNull
  @Override
  public ControlPanel createControlPanel() {
    return createRefreshPanel();
  }

  static final class RefreshSectionPanel extends ControlPanel {

    public RefreshSectionPanel(@NotNull CaptureContext context) {
      super(context);

      final ReportBuilder buffer = new ReportBuilder();
      // Passing a non-null help topic adds a help button. The message is set after wrapping, which
      // works because the panel shows this same buffer object.
      final TitledControl panel = new TitledControl(getSession(), "Refresh", buffer, ActionKind.REFRESH);
      buffer.setMessage("Immediately receive profiling data from the profiled application and update the views.");

      add(panel);
    }

    @Override
    protected void populate() {}
  }
}
