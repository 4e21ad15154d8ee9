/*
 * Draws and drives a horizontal scroll bar painted over a JLayer. The content length is the row
 * view's preferred width and the track is its viewport width. setValue must be called with the
 * current position to recompute visibility, thumb length and the scale that painting, hit tests
 * and dragging rely on. handleMouse updates the hover style, and presses on the bar or drags of
 * the thumb publish a new position through observePosition without changing the stored value
 * themselves.
 */
package com.alvero.grid;

import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.rx.ObservableValue;
import com.alvero.support.Utils;

import io.reactivex.rxjava3.core.Observable;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JLayer;
import javax.swing.SwingUtilities;

public final class LayerScrollBar {
  @NotNull
  private final JLayer<?> layer;
  @NotNull
  private final RowListView<?> scrollModel;

  private boolean visible;
  @NotNull
  private final ObservableValue<Integer> positionSubject = ObservableValue.of(0);
  private int myValue;
  /**
   * Thumb pixels per scroll unit, set in setValue. toPixels and toValue convert between the two
   * with it.
   */
  private double scale;

  private int thumbLength;
  @Nullable2
  private Area thumbShape;

  private int dragStartValue;
  @Nullable2
  private Point dragStart;

  @NotNull
  private Theme.ThemeStyle style = Theme.theme.styleFor(false);

  public LayerScrollBar(@NotNull JLayer<?> layer, @NotNull RowListView<?> scrollModel) {
    this.layer = layer;
    this.scrollModel = scrollModel;
  }

  @NotNull
  public Observable<Integer> observePosition() { return positionSubject; }

  public int getValue() { return myValue; }
  public int getScrollRange() { return Math.max(0, getViewLength() - getTrackLength()); }

  public boolean isVisible() {
    return visible;
  }

  public void setValue(int value) {
    int viewLength = getViewLength();
    int trackLength = getTrackLength();
    boolean wasVisible = visible;
    // The bar is hidden when the layout is FILLED or the content fits the viewport, and the stored
    // value, thumb and scale are then left as they were.
    visible = !scrollModel.getAlignment().isFilled() && trackLength < viewLength;
    if (!visible) {
      if (wasVisible) repaint();
      return;
    }
    int oldMyValue = myValue;
    this.myValue = value;

    int oldThumbLength = thumbLength;
    double thumbRatio = (double)trackLength / viewLength;
    // The thumb is the track scaled by the visible fraction, at least minThumbLength but never
    // longer than the track: a 200-pixel track over 800 of content gives a ratio of 0.25 and a
    // 50-pixel thumb.
    int newThumbLength = Math.min(Math.max(Utils.roundToInt(trackLength * thumbRatio), Theme.theme.minThumbLength), trackLength);
    setThumbLength(newThumbLength);

    double view = trackLength - thumbLength;
    // Maps the scroll range onto the free track: with the numbers above, (200 - 50) / (800 - 200)
    // = 0.25 pixels per unit.
    scale = view / getScrollRange();

    if (oldMyValue != value || oldThumbLength != newThumbLength) {
      repaint();
    }
  }

  private int toPixels(int value) { return Utils.roundToInt(value * scale); }
  private int toValue(int value) { return Utils.roundToInt(value / scale); }

  private int getViewLength() {
    return scrollModel.getPreferredWidth();
  }

  private int getTrackLength() {
    return scrollModel.getViewportWidth();
  }

  public int getThumbOffset() {
    // Clamped so the thumb stays inside the track. At scale 0.25 a value of 300 gives an offset of
    // 75.
    return Utils.clampInt(toPixels(myValue), 0, getTrackLength() - thumbLength);
  }

  private void setThumbLength(int length) {
    if (length != thumbLength) {
      thumbLength = length;
      rebuildThumbShape();
    }
  }

  /**
   * Builds a capsule at the style's thumb y: a rectangle inset by half the thumb size at each end,
   * joined with a circle of that diameter at either end.
   */
  private void rebuildThumbShape() {
    int thumbY = style.getThumbY();
    double thumbSize = style.getThumbSize();
    Rectangle2D.Double rect =
        new Rectangle2D.Double(thumbSize / 2, thumbY, thumbLength - thumbSize, thumbSize);
    Ellipse2D.Double leftEl =
        new Ellipse2D.Double(0, thumbY, thumbSize, thumbSize);
    Ellipse2D.Double rightEl = new Ellipse2D.Double(
        thumbLength - thumbSize, thumbY, thumbSize, thumbSize);

    thumbShape = new Area(rect);
    thumbShape.add(new Area(leftEl));
    thumbShape.add(new Area(rightEl));
  }

  private void updateStyle(boolean lookHovered) {
    // The hovered style is kept while dragging, even when the pointer leaves the bar. Styles are
    // compared by reference.
    Theme.ThemeStyle newStyle = Theme.theme.styleFor(lookHovered || isDragging());
    if (newStyle != style) {
      style = newStyle;
      rebuildThumbShape();
      repaint();
    }
  }

  public boolean isOverBar(@NotNull Point point) {
    int x = getBarX();
    // Vertically only the bar's top edge is checked, so any point from there down to the layer
    // bottom counts.
    return visible && getBarY() <= point.y && x <= point.x && point.x < x + getBarWidth();
  }

  public boolean isOverThumb(@NotNull Point point) {
    int thumbOffset = getThumbOffset();
    int pointX = point.x - getBarX();
    return isOverBar(point) && thumbOffset <= pointX && pointX < thumbOffset + thumbLength;
  }

  private int getBarX() { return scrollModel.getViewport().getX(); }
  private int getBarWidth() { return scrollModel.getViewportWidth(); }
  private int getBarY() { return layer.getHeight() - style.getBarHeight(); }

  private boolean isDragging() { return dragStart != null; }

  private void repaint() {
    int barThickness = Theme.theme.barThickness();
    // Repaints only the bottom strip of the layer, barThickness high, across the viewport width.
    layer.repaint(getBarX(), layer.getHeight() - barThickness, getBarWidth(), barThickness);
  }

  public void paint(@NotNull Graphics graphics) {
    if (!isVisible()) return;
    try (RestoringGraphics2D g = RestoringGraphics2D.wrap(graphics.create())
             .setDisposeOnClose(true)
             .setAntialiasing(true)) {
      g.setColor(style.getThumbColor());
      g.translate(getBarX() + getThumbOffset(), getBarY());
      g.fill(thumbShape);
    }
  }

  public void handleMouse(MouseEvent e) {
    // Runs for every event, so the hover look follows the pointer before the event is dispatched.
    updateStyle(isOverBar(toLocalPoint(e)));

    if (MouseEvent.MOUSE_PRESSED == e.getID() && MouseEvent.BUTTON1 == e.getButton()) {
      onPress(e);
    } else if (MouseEvent.MOUSE_RELEASED == e.getID() && MouseEvent.BUTTON1 == e.getButton()) {
      endDrag();
    } else if (MouseEvent.MOUSE_DRAGGED == e.getID()) {
      onDrag(e);
    }
  }

  // the event's point in the layer's coordinate space
  @NotNull
  private Point toLocalPoint(@NotNull MouseEvent e) {
    Point point = e.getPoint();
    if (e.getComponent() != layer) point = SwingUtilities.convertPoint(e.getComponent(), point, layer);
    return point;
  }

  private void onPress(@NotNull MouseEvent e) {
    Point point = toLocalPoint(e);
    if (!isOverBar(point)) return;
    e.consume();

    // pressed on the thumb: start dragging it from the current value
    if (isOverThumb(point)) {
      dragStartValue = myValue;
      dragStart = point;
    } else {
      // jump to the clicked position
      int barStart = scrollModel.getViewport().getX();
      int pointRelative = point.x - barStart;
      // Centres the thumb on the click, clamped to the track: with a 200-pixel track and a
      // 50-pixel thumb, a click at 120 gives 95 pixels, which is 380 units at scale 0.25.
      int pixelsToJumpTo = Utils.clampInt(
          pointRelative - thumbLength / 2, 0, getTrackLength() - thumbLength);

      positionSubject.setValueIfChanged(toValue(pixelsToJumpTo));
    }
  }

  private void endDrag() {
    dragStart = null;
  }

  private void onDrag(@NotNull MouseEvent e) {
    // if not set, then the drag was initiated elsewhere
    if (dragStart == null) return;
    e.consume();
    Point point = toLocalPoint(e);
    // The pointer's x movement since the press is converted to units and added to the value at the
    // press: 30 pixels to the right at scale 0.25 adds 120.
    int value = dragStartValue + toValue(point.x - dragStart.x);
    value = Utils.clampInt(value, 0, getScrollRange());
    positionSubject.setValueIfChanged(value);
  }
}
