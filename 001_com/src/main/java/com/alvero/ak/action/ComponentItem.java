/*
 * Lets a menu item supply its own component, which ActionToolbar places directly in the strip.
 */
package com.alvero.ak.action;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public interface ComponentItem {
  @NotNull
  JComponent getMenuComponent();
}
