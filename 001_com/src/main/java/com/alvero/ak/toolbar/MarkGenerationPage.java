/*
 * Adds a toolbar page that advances the object generation number on the agent, tagging the new
 * generation "Marked by user". Its popup only explains what advancing a generation means for newly
 * created objects.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.ActionKind;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

final class MarkGenerationPage extends CaptureTab {

  public MarkGenerationPage(@NotNull CaptureContext panel) {
    super(panel);
    setIcon(getRuntimeConfig().flagToolbarIcon);
  }

  @Override
  public void performAction(@NotNull final ActionContext context) {
    // The fixed label is passed to the agent together with the request, so generations created
    // from this button carry that text.
    runAndCommit(() -> connection.advanceGeneration("Marked by user"));
  }

  @NotNull
  public MarkGenerationItem createMarkGenerationItem() {
    return new MarkGenerationItem(panel);
  }

  @Override
  @NotNull
  public ControlPanel createPopupComponent() {
    @NotNull MarkGenerationItem returnValue = createMarkGenerationItem();
    return returnValue;
  }

  /**
   * Static help panel; the title control is registered under the GENERATIONS action kind, and
   * populate has nothing to refresh.
   */
  static final class MarkGenerationItem extends ControlPanel {

    public MarkGenerationItem(@NotNull CaptureContext tabs) {
      super(tabs);

      ReportBuilder reportBuilder = new ReportBuilder();
      TitledControl left = new TitledControl(getSession(), "Advance object generation number", reportBuilder, ActionKind.GENERATIONS);
      reportBuilder.addTextLine("Use to advance current object generation number.\n" +
              "Objects created since that moment will belong to\n" +
              "the next generation.\n\n" +
              "Note that generations are also automatically advanced\n" +
              "on capturing memory snapshots.");
      add(left);
    }

    @Override
    protected void populate() {
    }
  }
}
