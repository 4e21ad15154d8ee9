/*
 * Adds a toolbar page that asks the profiled application to run garbage collection through the
 * agent connection. The popup only shows a title and a one-line description.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.ActionKind;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

final class ForceGcPage extends CaptureTab {

  public ForceGcPage(@NotNull CaptureContext panel) {
    super(panel);
    setIcon(getRuntimeConfig().gcToolbarIcon);
  }

  @Override
  public void performAction(@NotNull final ActionContext context) {
    // The force-GC request goes through runAndCommit, the same wrapper used by the other simple
    // toolbar actions.
    runAndCommit(connection::forceGc);
  }

  @NotNull
  public ForceGcItem createForceGcItem() {
    return new ForceGcItem(panel);
  }

  @Override
  @NotNull
  public ControlPanel createPopupComponent() {
    @NotNull ForceGcItem returnValue = createForceGcItem();
    return returnValue;
  }

  /**
   * Static popup content; populate is empty because nothing in it depends on session state.
   */
  static final class ForceGcItem extends ControlPanel {

    public ForceGcItem(@NotNull CaptureContext tabs) {
      super(tabs);


      ReportBuilder reportBuilder = new ReportBuilder();
      TitledControl left = new TitledControl(getSession(), "Force garbage collection", reportBuilder, ActionKind.EXCESSIVE_GC);
      reportBuilder.addTextLine("Run garbage collector in the profiled application.");
      add(left);
    }

    @Override
    protected void populate() {
    }
  }
}
