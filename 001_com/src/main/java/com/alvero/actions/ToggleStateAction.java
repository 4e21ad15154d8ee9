/*
 * Menu toggle backed by an observable Boolean that starts false. beforeAction copies the value
 * into the pressed state, and performAction stores the inverse of that pressed state, so each run
 * flips the value once beforeAction has synced it.
 */
package com.alvero.actions;

import com.alvero.observable.ObservableValue;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

public final class ToggleStateAction extends MenuAction {
  @NotNull private final ObservableValue<Boolean> enabledState = ObservableValue.of(Boolean.FALSE);

  @NotNull
  public ObservableValue<Boolean> getEnabledState() {
    return enabledState;
  }

  @Override
  public void performAction(@NotNull ActionContext context) {
    enabledState.set(!isPressed());
  }

  @Override
  public void beforeAction(@NotNull ActionContext context) {
    setPressed(enabledState.get());
  }
}
