package com.alvero.ui;

import com.alvero.annotations.NotNull;

import javax.swing.JComponent;

/** FocusSnapshot under the name InstancesByClassAction uses: refresh records the tab path of the invoking component before a tab opens. */
public final class ViewUtils extends FocusSnapshot {
  private ViewUtils() {}

  /**
   * Takes the component itself, where UsageTracker.track takes an ActionContext.
   */
  public static void refresh(@NotNull JComponent component) {
    snapshot(component);
  }
}
