/*
 * Toolbar action that toggles the paused flag in the session settings. update mirrors that flag in
 * the toggled state so the button shows whether data is paused. Its panel is a PauseGroup with a
 * single titled Pause control and its description, and populate adds nothing further.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.ActionKind;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

final class PauseMenu extends CaptureTab {
  public PauseMenu(@NotNull CaptureContext context) {
    super(context);

    setToolbarIcon(getIcons().pauseIcon);
  }

  @Override
  public void execute(@NotNull ActionContext event) {
    final com.alvero.ui.settings.SessionSettings.State settings = context.getSessionState();
    // Inverting the current value makes each run alternate between pausing and resuming.
    settings.setPaused(! settings.isPaused());
  }

  @NotNull
  public PauseGroup createPauseGroup() {
    return new PauseGroup(context);
  }

  @Override
  public void update(@NotNull ActionContext event) {
    // The base update runs first, then the toggled state is overwritten from the current pause
    // setting.
    super.update(event);
    setToggled(context.getSessionState().isPaused());
  }

  @Override
  @NotNull
  public ControlPanel createPanel() {
    return createPauseGroup();
  }

  static final class PauseGroup extends ControlPanel {
    public PauseGroup(@NotNull CaptureContext context) {
      super(context);

      ReportBuilder desc = new ReportBuilder();
      final TitledControl pause = new TitledControl(getSession(), "Pause", desc, ActionKind.PAUSE);
      desc
        .setDescription("Stop/start receiving data from the profiled application.");

      add(pause);
    }


    @Override
    protected void populate() {}
  }
}
