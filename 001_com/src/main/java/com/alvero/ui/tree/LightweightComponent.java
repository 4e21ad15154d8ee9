package com.alvero.ui.tree;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeListener;

/**
 * Painting-only tree cell (value and percent cells): layout, notification and listener calls do nothing.
 * A component used only to paint cells overrides these JComponent methods as no-ops; each of them
 * has a counterpart here that marks the override.
 */
public interface LightweightComponent {
  /**
   * Each name is "overrides" plus the JComponent method it stands for, with the same parameters;
   * keep both lists in step.
   */
  void overridesAddNotify();

  void overridesRemoveNotify();

  void overridesValidate();

  void overridesInvalidate();

  void overridesRevalidate();

  void overridesPaintBorder(Graphics g);

  void overridesPaintChildren(Graphics g);

  void overridesRepaint();

  void overridesRepaint(Rectangle r);

  void overridesRepaint(long tm, int x, int y, int width, int height);

  DropTarget overridesGetDropTarget();

  void overridesAddPropertyChangeListener(PropertyChangeListener listener);

  void overridesRemovePropertyChangeListener(PropertyChangeListener listener);

  /**
   * Both overloads are listed because boolean and Object changes go through separate JComponent
   * methods.
   */
  void overridesFirePropertyChange(String propertyName, boolean oldValue, boolean newValue);

  void overridesFirePropertyChange(String propertyName, Object oldValue, Object newValue);
}
