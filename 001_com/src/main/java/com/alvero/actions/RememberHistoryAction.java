/*
 * An internal action bound to F11 that stores the current action context in NavigationHistory. It
 * sits next to HistoryBackAction in both internal menus.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ui.NavigationHistory;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

public class RememberHistoryAction extends AppAction {

  public RememberHistoryAction() {
    setName("(Internal) History: Remember");
    setAcceleratorFromText("F11");
  }

  @Override
  public void perform(@NotNull ActionContext ctx) {
    NavigationHistory.remember(ctx);
  }
}
