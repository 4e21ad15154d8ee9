package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;

/** {@link FocusSnapshot} under the names the timeline actions use before they move the selection. */
public final class ActionUtils extends FocusSnapshot {
  private ActionUtils() {}

  /**
   * consume and prepareContext both only call focus, so the two names behave the same.
   */
  public static void consume(@NotNull ActionContext context) { focus(context); }

  public static void prepareContext(@NotNull ActionContext context) { focus(context); }
}
