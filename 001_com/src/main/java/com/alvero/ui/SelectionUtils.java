package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;

/** FocusSnapshot under the name the merged-paths view uses: markSelected records the tab path of the action's component before a tab opens. */
public final class SelectionUtils extends FocusSnapshot {
  private SelectionUtils() {}

  /**
   * Call before the tab opens, so that the path recorded is that of the action's component.
   */
  public static void markSelected(@NotNull ActionContext context) {
    focus(context);
  }
}
