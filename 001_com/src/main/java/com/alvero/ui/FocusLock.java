/*
 * A focus traversal policy that answers its five overridden queries (default, first, last, after
 * and before) with a forced component while one is set. Otherwise it falls back to the
 * layout-based policy through protected super* hooks. The forced component is a static field, so
 * setting it through setForcedDefaultComponent or its alias setTarget affects every container that
 * uses this policy at once. Passing null restores normal traversal.
 */
package com.alvero.ui;

import com.alvero.annotations.Nullable;

import java.awt.Component;
import java.awt.Container;

import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Keeps the focus on a forced component, if one is set.
 */
public final class FocusLock extends LayoutFocusTraversalPolicy {

  public static void setForcedDefaultComponent(@Nullable Component aComponent) {
    forcedDefault = aComponent;
  }

  public static void setTarget(@Nullable Component aComponent) {
    setForcedDefaultComponent(aComponent);
  }

  /**
   * Static and unsynchronized, so it is shared by every policy instance; null means no override is
   * active.
   */
  @Nullable
  private static Component forcedDefault;

  @Override
  public Component getDefaultComponent(Container c) {
    if (forcedDefault != null) {
      return forcedDefault;
    }
    return superDefaultComponent(c);
  }

  /**
   * Each super call is wrapped in a protected hook, so a subclass can change the fallback while
   * the forced-component check stays in the public override.
   */
  protected Component superDefaultComponent(Container c) {
    return super.getDefaultComponent(c);
  }

  @Override
  public Component getFirstComponent(Container container) {
    if (forcedDefault != null) {
      return forcedDefault;
    }
    return superFirstComponent(container);
  }

  protected Component superFirstComponent(Container container) {
    return super.getFirstComponent(container);
  }

  @Override
  public Component getLastComponent(Container container) {
    if (forcedDefault != null) {
      return forcedDefault;
    }
    return superLastComponent(container);
  }

  protected Component superLastComponent(Container container) {
    return super.getLastComponent(container);
  }

  @Override
  public Component getComponentAfter(Container container, Component component) {
    if (forcedDefault != null) {
      return forcedDefault;
    }
    return superComponentAfter(container, component);
  }

  protected Component superComponentAfter(Container container, Component component) {
    return super.getComponentAfter(container, component);
  }

  @Override
  public Component getComponentBefore(Container container, Component component) {
    if (forcedDefault != null) {
      return forcedDefault;
    }
    return superComponentBefore(container, component);
  }

  protected Component superComponentBefore(Container container, Component component) {
    return super.getComponentBefore(container, component);
  }
}
