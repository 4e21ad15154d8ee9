package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;

/** {@link FocusSnapshot} under the name the find actions use before they open a result tab. */
public final class ActionSupport extends FocusSnapshot {
  /**
   * Holds only static helpers and is never instantiated.
   */
  private ActionSupport() {}

  /** Remembers the tab selection around the action's component, as FocusSnapshot.focus. */
  public static void recordAction(@NotNull ActionContext context) { focus(context); }
}
