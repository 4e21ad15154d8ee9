package com.alvero.ui;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/** The {@link ComponentBooleanMap} that CardPanel keeps of which card is the shown one. */
public final class VisibilityTracker extends ComponentBooleanMap {

  /**
   * Reads the flag that setVisible writes, not the component's own visibility.
   */
  public boolean isVisible(@NotNull JComponent component) { return isSet(component); }

  public void setVisible(@NotNull JComponent component, boolean visible) { setFlag(component, visible); }
}
