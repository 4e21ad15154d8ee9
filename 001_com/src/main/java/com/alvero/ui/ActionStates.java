package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;

/** {@link FocusSnapshot} under the name an action uses before its task opens a result view. */
public final class ActionStates extends FocusSnapshot {
  private ActionStates() {}

  /**
   * Only forwards to FocusSnapshot.focus and does nothing else here.
   */
  public static void markBusy(@NotNull ActionContext context) { focus(context); }
}
