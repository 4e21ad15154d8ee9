package com.alvero.ui;

import com.alvero.annotations.Nullable;

import java.awt.Component;

/** {@link FocusLock}'s forced default component, under the name the tabbed panes use. */
public final class FocusTracker {
  private FocusTracker() {}

  /** The component focus goes to by default; null restores normal traversal. */
  public static void setFocusTarget(@Nullable Component component) {
    // A static call: the setting is not tied to any one pane.
    FocusLock.setForcedDefaultComponent(component);
  }
}
