/*
 * Draws a horizontal two-knob slider showing the visible (upper) interval inside the total (lower)
 * interval. The user can drag either end or the whole thumb. Every paint recomputes layout from
 * the current range, and DragHandler hit-tests against the shapes and scale that layout stored.
 * Drags never change the range directly; they emit RangeChange events on the subject, and the
 * shown range moves only when a listener calls setRange.
 */
package com.alvero.ae.chart;

import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Utils;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

import javax.swing.JComponent;

public final class RangeScrollBar extends JComponent {
  /**
   * Both intervals start empty until setRange is called.
   */
  @NotNull private Range range = Range.of(Interval.empty(), Interval.empty());
  /**
   * Receives every proposed range during and at the end of a drag; getChanges, getRangeChanges and
   * changes all return this one instance.
   */
  @NotNull private final PublishSubject<RangeChange> changes = PublishSubject.create();

  @NotNull private final Rectangle trackBounds = new Rectangle();
  @NotNull private Shape knob1Shape = new Area();
  @NotNull private Shape knob2Shape = new Area();

  /**
   * centerY, startX, endX and scale are written by updateLayout and read by drawKnob, the cursor
   * code and drag, so they reflect the last paint; scale stays null until the first paint.
   */
  private int centerY;
  private int startX;
  private int endX;
  private @Nullable ScaleMapping scale;

  public RangeScrollBar() {
    DragHandler dh = new DragHandler();
    addMouseListener(dh);
    addMouseMotionListener(dh);
  }

  public @NotNull Range getRange() {
    return range;
  }

  /**
   * Only stores the range and repaints; it emits no change event.
   */
  public void setRange(@NotNull Range range) {
    this.range = range;
    repaint();
  }

  /** getRange under the name the timeline views call. */
  public @NotNull Range getViewport() { return getRange(); }

  /** setRange under the name the timeline controllers call. */
  public void setViewport(@NotNull Range range) { setRange(range); }

  public @NotNull PublishSubject<RangeChange> getChanges() {
    return changes;
  }

  public @NotNull PublishSubject<RangeChange> getRangeChanges() { return getChanges(); }

  /** getChanges under the name the samples controller calls. */
  public @NotNull PublishSubject<RangeChange> changes() { return getChanges(); }

  @Override
  public Dimension getPreferredSize() {
    Insets ins = getInsets();
    int radius = 7;
    // Leaves room for two knobs of radius 7 side by side: 28 pixels wide and 14 high before
    // insets.
    int w = radius * 4 + ins.left + ins.right;
    int h = radius * 2 + ins.top + ins.bottom;
    return new Dimension(w, h);
  }

  @Override
  protected void paintComponent(Graphics g) {
    // Layout is refreshed first so the knob shapes match the current size and range before they
    // are filled.
    updateLayout();
    try (@SuppressWarnings("resource") RestoringGraphics2D g2 = RestoringGraphics2D.wrap(g)) {
      g2.enableAntialiasing();

      int centerY = getHeight() / 2;
      g2.setColor(ThemeColors.curveConfigPalette.trackColor);
      // The track is a 6-pixel bar running from knob 1's right edge (startX + 7) to knob 2's left
      // edge (endX - 7).
      g2.fillRect(startX + 7,
          centerY - 6 / 2,
          endX - startX + 1 - 7 * 2,
          6);
      g2.fill(knob1Shape);
      g2.fill(knob2Shape);

      // draw gaps
      drawKnob(g2, startX);
      // Outlines each knob in the background colour so it stands apart from the track.
      drawKnob(g2, endX);
    }
  }

  private void drawKnob(RestoringGraphics2D g2, int x){
    int radius = 7;
    g2.setColor(getBackground());
    g2.drawOval(x - radius, centerY - radius, radius * 2, radius * 2);
  }

  private void updateLayout() {
    Insets ins = getInsets();

    int width = getWidth();
    int centerY = getHeight() / 2;
    int radius = 7;

    // track bounds: inset by two knob radii on each side
    trackBounds.x = ins.left + radius * 2;
    // Leaves two radii at each end: with width 200 and no insets, x is 14 and width is 200 - 14 -
    // 14 + 1 = 173.
    trackBounds.width = width - ins.right - trackBounds.x - radius * 2 + 1;

    Interval cs = range.getUpper();
    Interval lower = range.getLower();

    // Maps the whole lower interval onto the track's pixels; indexOf turns values into pixels and
    // valueAt turns pixels back into values.
    scale = ScaleMapping.linear(
        trackBounds.x,
        lower.getMin(),
        trackBounds.x + trackBounds.width - 1,
        lower.getMax());

    this.centerY = centerY;
    // Knob 1's centre sits one radius left of the visible minimum's pixel, and knob 2's one radius
    // right of the maximum, so the knobs lie outside the visible span.
    startX = scale.indexOf(cs.getMin()) - radius;
    knob1Shape = new Ellipse2D.Double(startX - radius,
        centerY - radius,
        radius * 2,
        radius * 2);

    endX = scale.indexOf(cs.getMax()) + radius;
    knob2Shape = new Ellipse2D.Double(endX - radius,
        centerY - radius,
        radius * 2,
        radius * 2);
  }

  private void updateCursor(@NotNull MouseEvent e) {
    int x = e.getX();
    if (knob1Shape.contains(x, e.getY())) {
      setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
    } else if (knob2Shape.contains(x, e.getY())) {
      setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
    } else if (startX <= x && x <= endX) {
      setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
    } else {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  private enum Knob {
    KNOB1,
    KNOB2,
    THUMB,
    NONE
  }

  /**
   * Remembers the press point, the upper interval at press time and the part that was hit. Each
   * later event measures its shift from that press point against the press-time interval rather
   * than from the previous event.
   */
  private class DragHandler extends MouseAdapter {
    private @Nullable Point pressPoint;
    private @Nullable Interval pressRange;
    private @NotNull Knob dragKnob = Knob.NONE;

    private @NotNull Knob hitTest(@NotNull MouseEvent e) {
      int x = e.getX();
      if (knob1Shape.contains(x, e.getY())) {
        return Knob.KNOB1;
      } else if (knob2Shape.contains(x, e.getY())) {
        return Knob.KNOB2;
      } else if (startX < x && x < endX) {
        return Knob.THUMB;
      } else {
        return Knob.NONE;
      }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
      updateCursor(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
      updateCursor(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
      updateCursor(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
      // only the left button starts a drag
      if (MouseEvent.BUTTON1 != e.getButton()) {
        return;
      }

      pressPoint = e.getPoint();
      pressRange = range.getUpper();
      dragKnob = hitTest(e);
      // Emits an initial change with zero shift so listeners see the drag begin.
      drag(e, true);
      updateCursor(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      if (MouseEvent.BUTTON1 != e.getButton()) {
        return;
      }

      // The final event carries dragging false so listeners know the drag ended; the state is then
      // cleared so later events are ignored.
      drag(e, false);
      pressPoint = null;
      pressRange = null;
      dragKnob = Knob.NONE;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
      drag(e, true);
    }

    private void drag(MouseEvent e, boolean dragging) {
      Point pp = pressPoint;
      // No event is sent when no press was recorded, the press missed every part, or no layout has
      // run yet.
      if ((pp == null) || (dragKnob == Knob.NONE) || (scale == null)) {
        return;
      }
      Interval pr = Preconditions2.requireNonNull(pressRange);
      Interval cs = range.getUpper();
      Interval lower = range.getLower();

      // Shift is in value units, the pixel distance converted through the scale.
      double shift = scale.valueAt(e.getX()) - scale.valueAt(pp.x);
      switch (dragKnob) {
        case KNOB1 -> {
          // Knob 1 moves only the minimum, clamped between the total minimum and the current
          // visible maximum so it cannot pass knob 2. For total 0..100, press range 20..60 and
          // shift -30, the result is 0..60.
          double newMin = Utils.clampDouble(pr.getMin() + shift, lower.getMin(), cs.getMax());
          changes.onNext(new RangeChange(Interval.of(newMin, cs.getMax()), dragging));
        }
        case KNOB2 -> {
          double newMax = Utils.clampDouble(pr.getMax() + shift, cs.getMin(), lower.getMax());
          changes.onNext(new RangeChange(Interval.of(cs.getMin(), newMax), dragging));
        }
        case THUMB -> {
          double a;
          double b;
          // The thumb keeps the press-time length by clamping only the leading edge and deriving
          // the other. For total 0..100, press range 20..60 and shift +50, b clamps to 100 and a
          // becomes 60.
          if (shift < 0) {
            a = Utils.clampDouble(pr.getMin() + shift, lower.getMin(), lower.getMax());
            b = a + pr.getLength();
          } else {
            b = Utils.clampDouble(pr.getMax() + shift, lower.getMin(), lower.getMax());
            a = b - pr.getLength();
          }
          changes.onNext(new RangeChange(Interval.of(a, b), dragging));
        }
        default -> {
        }
      }
    }
  }

  /**
   * Carries a proposed visible interval and whether the drag is still in progress.
   */
  public static class RangeChange {
    @NotNull private final Interval range;
    @SuppressWarnings("InstanceVariableMayNotBeInitialized")
    private final boolean dragging;

    public RangeChange(@NotNull Interval range, boolean dragging) {
      this.range = range;
      this.dragging = dragging;
    }

    public @NotNull Interval getRange() {
      return range;
    }

    /** getRange under the name the hot spot controller calls: the upper (visible) range. */
    public @NotNull Interval getUpper() { return getRange(); }

    public boolean isDragging() {
      return dragging;
    }
  }
}
