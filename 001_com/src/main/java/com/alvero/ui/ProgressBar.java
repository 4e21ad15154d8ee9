/*
 * Paints one filled bar for rangeStart..rangeEnd, scaled from 0..maxValue onto the component
 * width, plus an optional centred marker line, for use as a RendererComponent. The setters only
 * store values and nothing repaints by itself, so the caller paints after setting them.
 * Notification, validation, repaint, property-change, listener, drop and transfer calls are
 * overridden to do nothing or return null, and their stub variants throw.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Utils;
import com.alvero.ui.tree.RendererComponent;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyListener;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.event.AncestorListener;

public final class ProgressBar extends JComponent implements RendererComponent {
  @NotNull private Color color;
  @Nullable2 private Color markerColor;
  private long maxValue;
  private long rangeStart;
  private long rangeEnd;

  public ProgressBar(@NotNull Color color) {
    this.color = color;
    // The constructor runs updateUI itself so that text antialiasing is set on the new component.
    updateUI();
  }

  public void setColor(@NotNull Color color) {
    this.color = color;
  }

  public final void setMarkerColor(@Nullable2 Color markerColor) {
    this.markerColor = markerColor;
  }

  public void setMaxValue(long maxValue) {
    this.maxValue = maxValue;
  }

  public void setRangeStart(long rangeStart) {
    this.rangeStart = rangeStart;
  }

  public void setRangeEnd(long rangeEnd) {
    this.rangeEnd = rangeEnd;
  }

  @Override
  public void updateUI() {
    super.updateUI();
    PaintUtils.enableTextAntialiasing(this);
  }

  public final void resetRange() {
    // With maxValue at 0, paintComponent returns before drawing anything.
    maxValue = rangeStart = rangeEnd = 0;
  }

  @Override
  protected final void paintComponent(Graphics g) {
    validate();
    Preconditions2.requireNonNull(g.getClipBounds());
    int h = getHeight();
    int w = getWidth();
    // Nothing is drawn when the scale is empty or negative, the range is inverted, or the
    // component has no area; the maxValue check also keeps the divisions below from dividing by
    // zero.
    if (maxValue <= 0 || rangeStart > rangeEnd || w <= 0 || h <= 0) {
      return;
    }
    Color lineColor = markerColor;
    if (lineColor != null) {
      g.setColor(lineColor);
      // The marker runs the full width at mid-height; for h = 20, y is 10.
      int y = Utils.roundToInt((double) h / 2.0);
      g.drawLine(0, y, w - 1, y);
    }
    // The long products are divided by maxValue to map values onto pixels. For rangeStart 25,
    // rangeEnd 75, maxValue 100 and w 200, x1 is 50 and x2 is 150. Only x2 is clamped to the
    // width, for a rangeEnd beyond maxValue.
    int x1 = (int) (rangeStart * w / maxValue);
    int x2 = Math.min((int) (rangeEnd * w / maxValue), w);

    g.setColor(color);

    // For h = 20, b is 5, so the bar runs from y 5 to 15 and the marker at 10 passes through its
    // middle.
    int b = h / 4; // any number >= 0 && <= h/2
    // The width is at least 1 pixel, so a range with rangeStart equal to rangeEnd still shows as a
    // thin line.
    g.fillRect(x1, b, Math.max(x2 - x1, 1), h - b * 2);
  }

  // The component is used only for painting, so notifications, layout and listeners are no-ops.

  @Override
  public void stubAddNotify() {
    // Each stub variant throws instead of acting, so a call to one fails at once.
    throw new UnsupportedOperationException();
  }

  @Override
  public final void addNotify() {}

  @Override
  public void stubRemoveNotify() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void removeNotify() {}

  @Override
  public void stubValidate() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void validate() {}

  @Override
  public void stubInvalidate() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void invalidate() {}

  @Override
  public void stubRevalidate() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void revalidate() {}

  @Override
  public void stubPaintBorder(Graphics g) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected void paintBorder(Graphics g) {}

  @Override
  public void stubPaintChildren(Graphics g) {
    throw new UnsupportedOperationException();
  }

  /**
   * Child components added to the bar are never painted.
   */
  @Override
  protected final void paintChildren(Graphics g) {}

  @Override
  public void stubRepaint() {
    throw new UnsupportedOperationException();
  }

  /**
   * Because repaint does nothing, changing a value through a setter does not trigger a redraw.
   */
  @Override
  public final void repaint() {}

  @Override
  public void stubRepaint(Rectangle rectangle) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void repaint(Rectangle rectangle) {}

  @Override
  public void stubRepaint(long tm, int x, int y, int width, int height) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void repaint(long tm, int x, int y, int width, int height) {}

  @Override
  public void stubFirePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
    throw new UnsupportedOperationException();
  }

  /**
   * Property changes are not announced for any value type, so a listener would never hear of them.
   */
  @Override
  public final void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}

  @Override
  public final void firePropertyChange(String propertyName, byte oldValue, byte newValue) {}

  @Override
  public final void firePropertyChange(String propertyName, char oldValue, char newValue) {}

  @Override
  public final void firePropertyChange(String propertyName, double oldValue, double newValue) {}

  @Override
  public final void firePropertyChange(String propertyName, float oldValue, float newValue) {}

  @Override
  public final void firePropertyChange(String propertyName, int oldValue, int newValue) {}

  @Override
  public final void firePropertyChange(String propertyName, long oldValue, long newValue) {}

  @Override
  public void stubFirePropertyChange(String propertyName, Object oldValue, Object newValue) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected final void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}

  @Override
  public final void firePropertyChange(String propertyName, short oldValue, short newValue) {}

  @Override
  protected final void fireVetoableChange(String propertyName, Object oldValue, Object newValue) {}

  @Override
  public void stubAddPropertyChangeListener(PropertyChangeListener listener) {
    throw new UnsupportedOperationException();
  }

  /**
   * Listeners are dropped, not stored, so adding or removing one has no effect.
   */
  @Override
  public final void addPropertyChangeListener(PropertyChangeListener listener) {}

  @Override
  public final void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {}

  @Override
  public final void addVetoableChangeListener(VetoableChangeListener listener) {}

  @Override
  public void stubRemovePropertyChangeListener(PropertyChangeListener listener) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void removePropertyChangeListener(PropertyChangeListener listener) {}

  @Override
  public final void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {}

  @Override
  public final void removeVetoableChangeListener(VetoableChangeListener listener) {}

  @Override
  public final void addAncestorListener(AncestorListener listener) {}

  @Override
  public final void addComponentListener(ComponentListener listener) {}

  @Override
  public final void addContainerListener(ContainerListener listener) {}

  @Override
  public final void addFocusListener(FocusListener listener) {}

  @Override
  public final void addHierarchyBoundsListener(HierarchyBoundsListener listener) {}

  @Override
  public final void addHierarchyListener(HierarchyListener listener) {}

  @Override
  public final void addInputMethodListener(InputMethodListener listener) {}

  @Override
  public final void addMouseListener(MouseListener listener) {}

  @Override
  public final void addMouseMotionListener(MouseMotionListener listener) {}

  @Override
  public final void addMouseWheelListener(MouseWheelListener listener) {}

  @Override
  public final void addKeyListener(KeyListener listener) {}

  @Override
  public final void removeAncestorListener(AncestorListener listener) {}

  @Override
  public final void removeComponentListener(ComponentListener listener) {}

  @Override
  public final void removeContainerListener(ContainerListener listener) {}

  @Override
  public final void removeFocusListener(FocusListener listener) {}

  @Override
  public final void removeHierarchyBoundsListener(HierarchyBoundsListener listener) {}

  @Override
  public final void removeHierarchyListener(HierarchyListener listener) {}

  @Override
  public final void removeInputMethodListener(InputMethodListener listener) {}

  @Override
  public final void removeKeyListener(KeyListener listener) {}

  @Override
  public final void removeMouseListener(MouseListener listener) {}

  @Override
  public final void removeMouseMotionListener(MouseMotionListener listener) {}

  @Override
  public final void removeMouseWheelListener(MouseWheelListener listener) {}

  @Override
  public DropTarget stubGetDropTarget() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final DropTarget getDropTarget() {
    // The component never has a drop target; setDropTarget ignores its argument.
    return null;
  }

  @Override
  public final void setDropTarget(DropTarget target) {}

  @Override
  public final TransferHandler getTransferHandler() {
    // There is no transfer handler, and setTransferHandler keeps none.
    return null;
  }

  @Override
  public final void setTransferHandler(TransferHandler handler) {}
}
