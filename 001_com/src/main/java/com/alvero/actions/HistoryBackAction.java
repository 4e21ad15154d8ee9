/*
 * Steps back through the static NavigationHistory on F12, and stays enabled only while that
 * history reports an earlier place to return to.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ui.NavigationHistory;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

public class HistoryBackAction extends AppAction {

  public HistoryBackAction() {
    setName("(Internal) History: Back");
    setAcceleratorFromText("F12");
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    NavigationHistory.goBack();
  }

  @Override
  public void prepare(@NotNull ActionContext context) {
    setEnabled(NavigationHistory.canGoBack());
  }

}
