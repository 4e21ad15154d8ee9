/*
 * Binds a theme-aware color to a component and applies it as that component's background on each
 * refresh.
 */
package com.alvero.laf.metal;

import com.alvero.ui.ThemeAwareColor;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

public final class ComponentBackground extends ComponentBinding<ThemeAwareColor> {
  public ComponentBackground(@NotNull ThemeAwareColor color) {
    super(color);
  }

  @Override
  public void refresh() {
    // A component must be attached before refresh runs; otherwise Checks.fail is called.
    if (component == null) Checks.fail();
    component.setBackground(value);
  }
}
