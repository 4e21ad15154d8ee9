/*
 * Callbacks for an element hosted in a table: showing and hiding, pointer enter, exit, press and
 * release, painting in content and overlay passes, its area, raw events with time, position,
 * modifiers and click count, a drop target, property listeners, and flag or value change notices.
 */
package com.alvero.ae.tree;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeListener;

public interface TableEventSink {
  void onShow();

  void onHide();

  void onEnter();

  void onExit();

  void onPress();

  void paintContent(Graphics g);

  void paintOverlay(Graphics g);

  void onRelease();

  void setArea(Rectangle r);

  void onEvent(long when, int x, int y, int modifiers, int clickCount);

  DropTarget getDropTarget2();

  void addPropertyListener(PropertyChangeListener listener);

  void removePropertyListener(PropertyChangeListener listener);

  void onFlagChanged(String key, boolean oldValue, boolean newValue);

  void onValueChanged(String key, Object oldValue, Object newValue);
}
