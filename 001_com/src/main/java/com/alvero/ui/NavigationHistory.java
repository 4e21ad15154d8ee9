package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;

/** {@link FocusSnapshot} under the names of the internal history actions (F11 remember, F12 back). */
public final class NavigationHistory extends FocusSnapshot {
  private NavigationHistory() {}

  /**
   * Each call records the context's focus for a later goBack.
   */
  public static void remember(@NotNull ActionContext context) { focus(context); }

  public static void goBack() { restoreLast(); }

  /**
   * Whether the last remembered entry can still be restored.
   */
  public static boolean canGoBack() { return isLastValid(); }
}
