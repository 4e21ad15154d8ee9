package com.alvero.ui.table;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeListener;

/**
 * Painting-only cell component (the value bars): layout, notification and listener calls do nothing.
 * A component used only to paint cells overrides these JComponent methods as no-ops; each of them
 * has a counterpart here that marks the override.
 */
public interface RendererComponent {
  /**
   * Each method stands for the JComponent method of the same name without the renderer prefix.
   */
  void rendererAddNotify();

  void rendererRemoveNotify();

  void rendererValidate();

  void rendererInvalidate();

  void rendererRevalidate();

  void rendererPaintBorder(Graphics g);

  void rendererPaintChildren(Graphics g);

  void rendererRepaint();

  void rendererRepaint(Rectangle r);

  /**
   * All three repaint forms are listed, so none of the overloads is left out.
   */
  void rendererRepaint(long tm, int x, int y, int width, int height);

  DropTarget rendererGetDropTarget();

  void rendererAddPropertyChangeListener(PropertyChangeListener listener);

  void rendererRemovePropertyChangeListener(PropertyChangeListener listener);

  /**
   * Both firePropertyChange forms are listed, the boolean one and the Object one.
   */
  void rendererFirePropertyChange(String propertyName, boolean oldValue, boolean newValue);

  void rendererFirePropertyChange(String propertyName, Object oldValue, Object newValue);
}
