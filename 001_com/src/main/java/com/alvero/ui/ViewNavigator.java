package com.alvero.ui;

/** {@link Navigation} under the name the events call tree uses for its "View in Table/Timeline" items. */
public final class ViewNavigator extends Navigation {
  /**
   * No instances; the class adds nothing to Navigation but its name.
   */
  private ViewNavigator() {}
}
