package com.alvero.ui.tree;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeListener;

/**
 * A component used only to stamp cells: it turns Swing's notifications into no-ops and keeps the
 * inherited behaviour under these names.
 */
public interface ComponentHooks {
  /**
   * Each method must run the inherited JComponent behaviour, not the component's own no-op
   * override, or that behaviour is lost.
   */
  void superAddNotify();

  void superRemoveNotify();

  void superPaintBorder(Graphics g);

  void superPaintChildren(Graphics g);

  void superValidate();

  void superInvalidate();

  void superRevalidate();

  void superRepaint();

  void superRepaint(Rectangle r);

  void superRepaint(long tm, int x, int y, int width, int height);

  DropTarget superGetDropTarget();

  void superAddPropertyChangeListener(PropertyChangeListener listener);

  void superRemovePropertyChangeListener(PropertyChangeListener listener);

  /**
   * Both overloads are needed: boolean and Object values reach different JComponent methods.
   */
  void superFirePropertyChange(String propertyName, boolean oldValue, boolean newValue);

  void superFirePropertyChange(String propertyName, Object oldValue, Object newValue);
}
