/*
 * Marks a component as registered by storing a value for it in a ComponentProperty. It answers
 * membership by checking that the value looked up for the component is non-null, and contains
 * simply delegates to isRegistered.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;

import javax.swing.JComponent;

/**
 * Remembers registered components.
 */
public final class ComponentRegistry {
  private final @NotNull ComponentProperty<Object> componentMap = new ComponentProperty<>();

  public void register(@NotNull JComponent component) {
    componentMap.set(component, "");
  }

  public boolean isRegistered(@NotNull JComponent component) {
    return componentMap.getOrCreate(component) != null;
  }

  public boolean contains(@NotNull JComponent component) {
    return isRegistered(component);
  }
}
