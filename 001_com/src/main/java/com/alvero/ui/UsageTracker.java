package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;

/** {@link FocusSnapshot} under the name the event tree's actions use before they open a result tab. */
public final class UsageTracker extends FocusSnapshot {
  /**
   * No instances; track is the only member this class adds to FocusSnapshot.
   */
  private UsageTracker() {}

  /** Remembers the tab selection around the action's component, as FocusSnapshot.focus. */
  public static void track(@NotNull ActionContext context) { focus(context); }
}
