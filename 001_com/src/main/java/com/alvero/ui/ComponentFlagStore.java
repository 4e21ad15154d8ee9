package com.alvero.ui;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class ComponentFlagStore {
  private final InternPool<Boolean> flags = new InternPool<>();

  public ComponentFlagStore() {
  }

  public boolean isSet(@NotNull JComponent component) {
    // False both when never set and when set to false.
    return Boolean.TRUE.equals(flags.getValueOrDefault(component));
  }

  public void setFlag(@NotNull JComponent component, boolean flag) {
    flags.setValue(component, flag);
  }
}
