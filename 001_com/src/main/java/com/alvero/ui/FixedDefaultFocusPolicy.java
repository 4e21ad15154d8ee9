/*
 * A focus traversal policy that answers every query with a single override component while one is
 * set. This covers the default, first, last, after and before queries. While the override is null,
 * each query falls back to LayoutFocusTraversalPolicy through the protected super* methods. The
 * override is static, so it applies to every instance and every focus cycle root using this policy
 * until it is reset to null.
 */
package com.alvero.ui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.LayoutFocusTraversalPolicy;

import org.jetbrains.annotations.Nullable;

public final class FixedDefaultFocusPolicy extends LayoutFocusTraversalPolicy {
  /**
   * Shared by all instances. While it is non-null, Tab and Shift+Tab both keep returning this
   * component.
   */
  @Nullable private static Component overrideComponent;

  public static void setOverrideComponent(@Nullable Component component) {
    overrideComponent = component;
  }

  public Component getDefaultComponent(Container root) {
    if (overrideComponent != null) return overrideComponent;
    return superDefaultComponent(root);
  }

  protected Component superDefaultComponent(Container root) {
    return super.getDefaultComponent(root);
  }

  public Component getFirstComponent(Container root) {
    if (overrideComponent != null) return overrideComponent;
    return superFirstComponent(root);
  }

  protected Component superFirstComponent(Container root) {
    return super.getFirstComponent(root);
  }

  public Component getLastComponent(Container root) {
    if (overrideComponent != null) return overrideComponent;
    return superLastComponent(root);
  }

  protected Component superLastComponent(Container root) {
    return super.getLastComponent(root);
  }

  /**
   * The current component is ignored while an override is set, so traversal cannot move off the
   * override.
   */
  public Component getComponentAfter(Container root, Component aComponent) {
    if (overrideComponent != null) return overrideComponent;
    return superComponentAfter(root, aComponent);
  }

  protected Component superComponentAfter(Container root, Component aComponent) {
    return super.getComponentAfter(root, aComponent);
  }

  public Component getComponentBefore(Container root, Component aComponent) {
    if (overrideComponent != null) return overrideComponent;
    return superComponentBefore(root, aComponent);
  }

  protected Component superComponentBefore(Container root, Component aComponent) {
    return super.getComponentBefore(root, aComponent);
  }
}
