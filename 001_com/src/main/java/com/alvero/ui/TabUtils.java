package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;

/**
 * FocusSnapshot under the names the selected-objects and predefined-set actions use before they add
 * a tab: focusTab records the tab path of the action's component, clearFocus that of the component
 * that has the keyboard focus.
 */
public final class TabUtils extends FocusSnapshot {
  private TabUtils() {}

  public static void focusTab(@NotNull ActionContext context) {
    focus(context);
  }

  public static void clearFocus() {
    // Unlike focusTab, this ignores any context and starts from the component with the keyboard
    // focus.
    snapshotFocusedAncestors();
  }
}
