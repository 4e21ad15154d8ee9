/*
 * Menu action that flips exception profiling on or off on the agent, with a popup item holding a
 * single button. The menu label in update and the button title in updateState both follow the
 * agent status, so they read stop while profiling runs and start otherwise.
 */
package com.alvero.ae.agent;

import com.alvero.annotations.NotNull;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.context.ActionContext;
import com.alvero.protocol.generated.ExceptionProfilingMode;

final class ExceptionProfilingAction extends ProfilingMenuAction {
  public ExceptionProfilingAction(@NotNull AgentContext context) {
    super(context);
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    // The new mode is the opposite of the current status. runAction also clears collected profile
    // data and refreshes the status afterwards.
    ExceptionProfilingMode mode = this.context.getStatus().isExceptionProfiling()
            ? ExceptionProfilingMode.EXCEPTION_MODE_OFF
            : ExceptionProfilingMode.EXCEPTION_MODE_ON;

    runAction(() -> agent.setExceptionProfilingMode(mode));
  }

  @Override
  public void update(@NotNull ActionContext context) {
    super.update(context);
    ProfilingSettings settings = getSettings();

    if (this.context.getStatus().isExceptionProfiling()) {
      setLabel(settings.exceptionStopLabel);
    } else {
      setLabel(settings.exceptionStartLabel);
    }
  }

  @NotNull
  public ExceptionProfilingItem createExceptionItem() {
    return new ExceptionProfilingItem(context);
  }

  @Override
  @NotNull
  public ActionItem createPopupComponent() {
    return createExceptionItem();
  }

  static final class ExceptionProfilingItem extends ActionItem {
    @NotNull
    private final ActionButton exceptionButton;

    public ExceptionProfilingItem(@NotNull AgentContext context) {
      super(context);

      // The button has no tooltip, and its empty title is filled in by updateState.
      exceptionButton = new ActionButton(getSettings(), "", null, MenuIcons.exceptionIcon);
      add(exceptionButton);
    }

    @Override
    protected void updateState() {
      if (context.getStatus().isExceptionProfiling()) {
        exceptionButton.setTitle("Stop exception profiling");
      } else {
        exceptionButton.setTitle("Start exception profiling");
      }
    }
  }
}
