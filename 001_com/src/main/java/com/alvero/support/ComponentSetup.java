package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.statistics.ActionDispatcher;

import javax.swing.JComponent;

/**
 * First step of a view panel's constructor: registers the panel under its class name for the usage
 * statistics, as the other views do with ActionDispatcher.register(this).
 */
public final class ComponentSetup {
  private ComponentSetup() {
  }

  public static void init(@NotNull JComponent component) {
    // Registered under the component's runtime class, so a subclass is counted under its own name.
    ActionDispatcher.register(component);
  }

  public static void apply(@NotNull JComponent component) {
    init(component);
  }
}
