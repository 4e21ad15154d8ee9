/*
 * Keeps one Boolean flag per Swing component in an InternPool. isSet is true only when the stored
 * or default value equals TRUE, so a null result reads as false.
 */
package com.alvero.ui;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class ComponentBooleanMap {
  private final InternPool<Boolean> flags = new InternPool<>();

  public ComponentBooleanMap() {
  }

  public boolean isSet(@NotNull JComponent component) {
    return Boolean.TRUE.equals(flags.getValueOrDefault(component));
  }

  public void setFlag(@NotNull JComponent component, boolean flag) {
    flags.setValue(component, flag);
  }

  /**
   * markDefault, set, register and apply all just call setFlag, so they behave identically.
   */
  public void markDefault(@NotNull JComponent component, boolean flag) { setFlag(component, flag); }

  public void set(@NotNull JComponent component, boolean flag) { setFlag(component, flag); }

  public void register(@NotNull JComponent component, boolean flag) {
    setFlag(component, flag);
  }

  public void apply(@NotNull JComponent component, boolean flag) {
    setFlag(component, flag);
  }
}
