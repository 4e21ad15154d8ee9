package com.alvero.ui.tree;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeListener;

/**
 * Painting-only component (ProgressBar): layout, notification and listener calls do nothing.
 * A component used only to paint cells overrides these JComponent methods as no-ops; each of them
 * has a counterpart here that marks the override.
 */
public interface RendererComponent {
  /**
   * Each name is "stub" plus the JComponent method it stands for, with the same parameters; add a
   * counterpart here for each new no-op override.
   */
  void stubAddNotify();

  void stubRemoveNotify();

  void stubValidate();

  void stubInvalidate();

  void stubRevalidate();

  void stubPaintBorder(Graphics g);

  void stubPaintChildren(Graphics g);

  void stubRepaint();

  void stubRepaint(Rectangle r);

  void stubRepaint(long tm, int x, int y, int width, int height);

  DropTarget stubGetDropTarget();

  void stubAddPropertyChangeListener(PropertyChangeListener listener);

  void stubRemovePropertyChangeListener(PropertyChangeListener listener);

  /**
   * Both overloads, since boolean and Object property changes go through separate JComponent
   * methods.
   */
  void stubFirePropertyChange(String propertyName, boolean oldValue, boolean newValue);

  void stubFirePropertyChange(String propertyName, Object oldValue, Object newValue);
}
