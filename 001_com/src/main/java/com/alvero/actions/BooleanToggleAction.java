/*
 * Toggle action whose state is kept in an observable boolean that starts false and can be read
 * through getSelected.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.rx.ObservableValue;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

public final class BooleanToggleAction extends AppAction {
  @NotNull
  private final ObservableValue<Boolean> selected = ObservableValue.of(Boolean.FALSE);

  @NotNull
  public ObservableValue<Boolean> getSelected() {
    return selected;
  }

  @Override
  public void perform(@NotNull ActionContext ctx) {
    // Perform flips the pressed flag and publishes the new value, while prepare copies the
    // observable back into the flag, so changes made elsewhere show on the button.
    boolean newValue = !isPressed();
    selected.set(newValue);
  }

  @Override
  public void prepare(@NotNull ActionContext ctx) {
    setPressed(selected.get());
  }
}
