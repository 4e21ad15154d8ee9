package com.alvero.ui;

import com.alvero.annotations.NotNull;

import javax.swing.JComponent;

/**
 * {@link FocusSnapshot} under the names the call tree's "View in Table/Timeline" items use: the tab
 * selection around the view is remembered before the event view moves the selection.
 */
public class Navigation extends FocusSnapshot {
  protected Navigation() {}

  /**
   * Call before the event view moves the selection, or the new tabs are remembered instead.
   */
  public static void showTableView(@NotNull JComponent from) { snapshot(from); }

  /**
   * Takes no component and records from the focused component's ancestors.
   */
  public static void showTimelineView() { snapshotFocusedAncestors(); }
}
