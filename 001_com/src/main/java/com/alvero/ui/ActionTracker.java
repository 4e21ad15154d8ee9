package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;

/** {@link FocusSnapshot} under the name the snapshot comparison uses before it opens its tab. */
public final class ActionTracker extends FocusSnapshot {
  private ActionTracker() {}

  /**
   * The same as FocusSnapshot.focus. Call it before the comparison tab opens.
   */
  public static void record(@NotNull ActionContext context) { focus(context); }
}
