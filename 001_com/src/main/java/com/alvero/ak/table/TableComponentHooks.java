/*
 * Declares callbacks a table component implements for show and hide, attach and detach, layout,
 * overlay and border painting, refresh, clipping, events given as time, position, click count and
 * popup trigger, drop-target access, property listeners and change notification.
 */
package com.alvero.ak.table;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeListener;

public interface TableComponentHooks {

   void onShow();

   void onHide();

   void onAttach();

   void onDetach();

   void onLayout();

   void paintOverlay(Graphics g);

   void paintBorder2(Graphics g);

   void onRefresh();

   void setClipBounds(Rectangle clipBounds);

   void onEvent(long when, int x, int y, int clickCount, int popupTrigger);

   DropTarget getDropTarget2();

   void addPropertyListener(final PropertyChangeListener listener);

   void removePropertyListener(final PropertyChangeListener listener);

   void setFlags(final String message, boolean localChanges, boolean notify);

   void notifyChange(final String key, final Object o, final Object o1);
}
