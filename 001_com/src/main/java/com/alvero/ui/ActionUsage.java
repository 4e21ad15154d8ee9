package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;

/** {@link FocusSnapshot} under the name the object actions use before they open a result tab. */
public final class ActionUsage extends FocusSnapshot {
  /**
   * Holds only static helpers and is never instantiated. Use record or touch.
   */
  private ActionUsage() {}

  /** Remembers the tab selection around the action's component, as FocusSnapshot.focus. */
  public static void record(@NotNull ActionContext context) { focus(context); }

  /** Remembers the tab selection around the focused component, as snapshotFocusedAncestors. */
  public static void touch() { snapshotFocusedAncestors(); }
}
