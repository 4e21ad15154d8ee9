/*
 * Draws and drives a vertical scroll thumb along the right edge of a JLayer whose content height
 * comes from a ColumnGrid. Mouse input through handleMouse never moves the view itself: track
 * presses and thumb drags publish a requested position through positions(), which ScrollLayer
 * turns into scrollTo and then setPosition. setPosition stores the position, sizes the thumb and
 * repaints, and the ratio it sets converts between content pixels and bar pixels for both painting
 * and input.
 */
package com.alvero.grid;

import static com.alvero.support.Utils.clampInt;
import static com.alvero.support.Utils.roundToInt;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.rx.ObservableValue;
import com.alvero.ae.ai.button.RestoringGraphics2D;

import io.reactivex.rxjava3.core.Observable;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JLayer;
import javax.swing.SwingUtilities;

@RequiredArgsConstructor
public final class ScrollBar {
  private final @NotNull JLayer<?> layer;
  private final @NotNull ColumnGrid<?> model;

  @Getter
  private boolean visible;

  private final @NotNull ObservableValue<Integer> positionSubject = ObservableValue.of(0);

  public @NotNull Observable<Integer> positions() {
    return positionSubject;
  }

  /**
   * Scroll position in content space, i.e. {@code 0 <= position <=} {@link #getMaxPosition()}.
   */
  @Getter
  private int position;

  /**
   * Zero when the content fits in the layer.
   */
  public int getMaxPosition() {
    return Math.max(0, getContentHeight() - getLayerHeight());
  }

  /**
   * Sets the scroll position and updates the thumb size.
   */
  public void setPosition(int pos) {
    // The position is stored only while the bar is visible; when content fits, the call returns
    // early and keeps the old value.
    var contentHeight = getContentHeight();
    var layerHeight = getLayerHeight();
    var wasVisible = visible;
    visible = layerHeight < contentHeight;
    if (!visible) {
      if (wasVisible) {
        repaint();
      }
      return;
    }
    var prevPosition = position;
    position = pos;

    var prevThumbSize = thumbLength;

    // Thumb length is layerHeight squared over contentHeight, at least minThumbLength and at most
    // layerHeight: layer 200 and content 800 give 50, and ratio becomes (200 - 50) / 600 = 0.25
    // bar pixels per content pixel. getMaxPosition is positive here because the bar is visible.
    var rawLength = roundToInt(layerHeight * ((double) layerHeight / contentHeight));
    var lengthInBoundaries = Math.max(rawLength, Theme.current.minThumbLength);
    var thumbLen = Math.min(lengthInBoundaries, layerHeight);
    setThumbLength(thumbLen);
    ratio = (double) (layerHeight - thumbLength) / (double) getMaxPosition();
    var posChanged = prevPosition != pos;
    var sizeChanged = prevThumbSize != thumbLen;
    if (posChanged || sizeChanged) {
      repaint();
    }
  }

  private double ratio;

  private int toBarSpace(int myDirection) {
    return roundToInt(myDirection * ratio);
  }

  private int toContentSpace(int barDirection) {
    return roundToInt(barDirection / ratio);
  }

  private int getContentHeight() {
    return model.getPreferredHeight();
  }

  private int getLayerHeight() {
    return layer.getHeight();
  }

  /**
   * Thumb offset in bar space.
   */
  public int getThumbOffset() {
    // With ratio 0.25, position 600 maps to offset 150.
    var raw = toBarSpace(position);
    return clampInt(raw, 0, getContentHeight() - thumbLength);
  }

  private int thumbLength;

  private void setThumbLength(int length) {
    if (length != thumbLength) {
      thumbLength = length;
      rebuildThumbShape();
    }
  }

  private @Nullable2 Area thumbShape;

  /**
   * Builds a capsule in thumb-local coordinates from y 0 to thumbLength: a rectangle of width w
   * between two circles of diameter w at the ends; paint translates it into place.
   */
  private void rebuildThumbShape() {
    var x = thumbStyle.getThumbX();
    var w = thumbStyle.getThumbWidth();
    var r1 = new Rectangle2D.Double(x, (double) w / 2, w, thumbLength - w);
    var r2 = new Ellipse2D.Double(x, 0, w, w);
    var r3 = new Ellipse2D.Double(x, thumbLength - w, w, w);
    var a1 = new Area(r1);
    a1.add(new Area(r2));
    a1.add(new Area(r3));
    thumbShape = a1;
  }

  private void updateThumbStyle(boolean mouseOver) {
    // During a drag the hover style is kept even if the pointer leaves the bar. Styles are
    // compared by reference, so the shape is rebuilt and the bar repainted only when a different
    // style object comes back.
    var newStyle = Theme.current.styleFor(mouseOver || isDragging());
    if (newStyle != thumbStyle) {
      thumbStyle = newStyle;
      rebuildThumbShape();
      repaint();
    }
  }

  private @NotNull Theme.ThemeStyle thumbStyle = Theme.current.styleFor(false);

  /**
   * Only the bar's left edge is checked, so any x at or right of it counts.
   */
  public boolean isOverBar(int mouseX) {
    return visible && getBarX() <= mouseX;
  }

  public boolean isOnThumb(int mouseX, int mouseY) {
    var offset = getThumbOffset();
    return isOverBar(mouseX) && offset <= mouseY && mouseY < offset + thumbLength;
  }

  private int getBarX() {
    return layer.getWidth() - thumbStyle.getWidth();
  }

  private boolean isDragging() {
    return dragStart != null;
  }

  /**
   * Repaints just the strip of the theme's scroll bar width at the layer's right edge, over the
   * full height.
   */
  private void repaint() {
    var w = Theme.current.scrollBarWidth();
    int layerWidth = layer.getWidth();
    layer.repaint(layerWidth - w, 0, w, layer.getHeight());
  }

  private int dragStartValue;
  private @Nullable2 Point dragStart;

  public void paint(final @NotNull Graphics g) {
    if (!isVisible()) {
      return;
    }
    try (var g2 = RestoringGraphics2D.wrap(g.create()).setDisposeOnClose(true).setAntialiasing(true)) {
      g2.setColor(thumbStyle.getThumbColor());
      g2.translate(getBarX(), getThumbOffset());
      g2.fill(thumbShape);
    }
  }

  public void handleMouse(MouseEvent e) {
    // Uses the event's own x, while onPress and onDrag first convert the point into layer
    // coordinates.
    updateThumbStyle(isOverBar(e.getX()));
    if (MouseEvent.MOUSE_PRESSED == e.getID() && MouseEvent.BUTTON1 == e.getButton()) {
      onPress(e);
    } else if (MouseEvent.MOUSE_RELEASED == e.getID() && MouseEvent.BUTTON1 == e.getButton()) {
      onRelease();
    } else if (MouseEvent.MOUSE_DRAGGED == e.getID()) {
      onDrag(e);
    }
  }

  private void onPress(@NotNull MouseEvent e) {
    var point = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), layer);
    if (!isOverBar(point.x)) {
      return;
    }
    // Consuming the press makes ScrollLayer skip the column handlers and the row selection for it.
    e.consume();
    if (isOnThumb(point.x, point.y)) {
      dragStartValue = position;
      dragStart = point;
    } else {
      var layerHeight = getLayerHeight();
      // A track click centres the thumb on the pointer: with thumb 50, ratio 0.25 and y 125, the
      // offset is 100, kept within the track, giving content position 400.
      var rawOffsetBar = point.y - thumbLength / 2;  // thumb size here is in bar's coordinate system
      var offsetBar = clampInt(rawOffsetBar, 0, layerHeight - thumbLength);
      var nextValue = toContentSpace(offsetBar);
      positionSubject.setValueIfChanged(nextValue);
    }
  }

  private void onRelease() {
    dragStart = null;
  }

  private void onDrag(@NotNull MouseEvent e) {
    if (dragStart == null) {
      return;
    }
    e.consume();
    var p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), layer);
    // Measuring from the press point and the position saved at that moment, rather than adding
    // per-event steps, keeps rounding from building up; dragging 30 bar pixels with ratio 0.25
    // moves 120 content pixels.
    var deltaBar = p.y - dragStart.y;
    var deltaContent = toContentSpace(deltaBar);
    var nextPosition = dragStartValue + deltaContent;
    var clamped = clampInt(nextPosition, 0, getMaxPosition());
    positionSubject.setValueIfChanged(clamped);
  }
}
