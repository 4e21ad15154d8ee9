/*
 * Lays out and paints scroll bars that have no arrow buttons, a thumb sized and placed over the
 * whole track, and a gradient thumb whose colors follow an animated hover state. BasicScrollBarUI
 * calls setThumbRollover as the pointer moves, and that call drives hoverModel. Each state change
 * repaints only the thumb bounds, and the paint methods read the current values from thumbPaint
 * and thumbBorderColor. The layout methods read the scroll value through BasicScrollBarUI's
 * getValue, which they reach by reflection.
 */
package com.alvero.laf.metal;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

import com.alvero.support.MethodInvoker;

import org.jetbrains.annotations.NotNull;

public final class ScrollBarUi extends BasicScrollBarUI {
  @NotNull
  private final Animator hoverModel;
  @NotNull
  private final ColorBlend thumbBorderColor;
  @NotNull
  private final GradientBlend thumbPaint;

  public ScrollBarUi(@NotNull final JScrollBar scrollBar) {
    this.hoverModel = new Animator(scrollBar) {
      @Override
      public void onStateChanged() {
        // scrollbar is the inherited field that BasicScrollBarUI assigns in installUI, so these
        // repaints depend on the UI being installed.
        ScrollBarUi.this.scrollbar.repaint(ScrollBarUi.this.getThumbBounds());
      }
    };
    this.thumbBorderColor = new ColorBlend(hoverModel, Theme.scrollBarTheme.thumbBorderColor, Theme.scrollBarTheme.thumbBorderHoverColor);
    this.thumbPaint = new GradientBlend(hoverModel, Theme.scrollBarTheme.thumbGradient, Theme.scrollBarTheme.thumbHoverGradient);
  }


  public static ComponentUI createUI(@NotNull final JComponent b) {
    return new ScrollBarUi((JScrollBar)b);
  }

  @Override
  protected void installComponents() {
    super.installComponents();
    // The buttons are hidden, not removed; the layouts below give the whole inset area to the
    // track.
    incrButton.setVisible(false);
    decrButton.setVisible(false);
  }

  @Override
  protected void setThumbRollover(boolean active) {
    // Returns early when the value is unchanged, so the animator only sees real changes of
    // rollover.
    if (isThumbRollover() == active)
      return;
    super.setThumbRollover(active);
    hoverModel.transition(active);
  }

  private int getScrollValue(@NotNull final JScrollBar scrollbar) {
    try {
      // The method is looked up by name and signature on each call, and any failure is rethrown
      // unchecked.
      final MethodInvoker m = new MethodInvoker(BasicScrollBarUI.class, "getValue", JScrollBar.class);
      final int value = (int)m.invokePrimitive(this, scrollbar);
      return value;
    }
    catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  protected void layoutVScrollbar(@NotNull final JScrollBar sb) {
    final Insets sbi = sb.getInsets();

    trackRect.setBounds(sbi.left, sbi.top,
      (sb.getWidth() - (sbi.left + sbi.right)),
      (sb.getHeight()) - (sbi.top + sbi.bottom));

    double min = sb.getMinimum();
    double extent = sb.getVisibleAmount();
    double maxmin = sb.getMaximum() - min;
    double v = getScrollValue(sb);
    // Thumb length is the visible share of the track. With track 100, min 0, max 200 and extent 50
    // it is 25, which is then clamped to the minimum and maximum thumb size. An empty range takes
    // the maximum size before clamping.
    int y = (maxmin > 0) ? (int)(trackRect.height * (extent / maxmin)) : getMaximumThumbSize().height;
    y = Math.min(Math.max(y, getMinimumThumbSize().height),
      getMaximumThumbSize().height);
    // The thumb defaults to the bottom end, where it stays once the value reaches max - extent.
    int maxY = sb.getHeight() - sbi.bottom - y;
    int minY = maxY;
    if (v < sb.getMaximum() - sb.getVisibleAmount()) {
      int range = trackRect.height - y;
      // Continuing the example, v 75 gives range 75, and 0.5 + 75 * 75 / 150 = 38 plus the top
      // inset; adding 0.5 rounds to the nearest pixel.
      minY = (int)(.5f + (range * ((v - min) / (maxmin - extent)))) +
        sbi.top;
    }

    // When the whole content is visible, the thumb gets zero length and is not drawn.
    if (sb.getMinimum() + sb.getVisibleAmount() >= sb.getMaximum()) {
      y = 0;
    }
    setThumbBounds(sbi.left, minY, trackRect.width, y);
  }

  @Override
  protected void layoutHScrollbar(@NotNull final JScrollBar sb) {
    final Insets sbi = sb.getInsets();

    trackRect.setBounds(sbi.left, sbi.top,
      (sb.getWidth() - (sbi.left + sbi.right)),
      (sb.getHeight()) - (sbi.top + sbi.bottom));

    double min = sb.getMinimum();
    double extent = sb.getVisibleAmount();
    double maxmin = sb.getMaximum() - min;
    double v = getScrollValue(sb);
    // This is the same computation as the vertical layout, measured along the width with the left
    // and right insets.
    int x = (maxmin > 0) ? (int)(trackRect.width * (extent / maxmin)) : getMaximumThumbSize().width;
    x = Math.min(Math.max(x, getMinimumThumbSize().width),
      getMaximumThumbSize().width);
    int maxX = sb.getWidth() - sbi.right - x;
    int minX = maxX;
    if (v < sb.getMaximum() - sb.getVisibleAmount()) {
      int range = trackRect.width - x;
      minX = (int)(.5f + (range * ((v - min) / (maxmin - extent)))) +
        sbi.left;
    }

    if (sb.getMinimum() + sb.getVisibleAmount() >= sb.getMaximum()) {
      x = 0;
    }
    setThumbBounds(minX, sbi.top, x, trackRect.height);
  }

  @Override
  protected void paintTrack(final Graphics g, final JComponent c, final Rectangle trackBounds) {
    final GraphicsContext g2 = new GraphicsContext(g);
    try {
      g2.setColor(c.getBackground());
      g2.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
    }
    finally {
      g2.restore();
    }
  }

  @Override
  protected void paintThumb(final Graphics g, final JComponent c, final Rectangle thumbBounds) {
    // Both thumb painters shade across the thickness of the bar, not along its length.
    if (scrollbar.getOrientation() == JScrollBar.VERTICAL) {
      paintVerticalThumb(g, thumbBounds);
    }
    else {
      paintHorizontalThumb(g, thumbBounds);
    }
  }

  private void paintVerticalThumb(@NotNull final Graphics g, @NotNull final Rectangle thumbBounds) {
    final GraphicsContext g2 = new GraphicsContext(g);
    try {
      g2.enableAntialiasing();
      final ColorPair grad = thumbPaint.getGradient();
      final Paint prevPaint = g2.getPaint();
      try {
        // The gradient runs left to right across the thumb's width. Fill and border share one
        // rectangle, inset one pixel from the top-left and shrunk by three.
        g2.setPaint(new GradientPaint(
          thumbBounds.x + 1, thumbBounds.y + 1, grad.primaryColor,
          thumbBounds.x + thumbBounds.width - 3, thumbBounds.y + 1, grad.secondaryColor));
        g2.fillRoundRect(thumbBounds.x + 1, thumbBounds.y + 1, thumbBounds.width - 3, thumbBounds.height - 3, 2, 2);
      }
      finally {
        // The paint is restored in finally, so the gradient is undone even if the fill throws.
        g2.setPaint(prevPaint);
      }
      g2.setColor(thumbBorderColor.getColor());
      g2.drawRoundRect(thumbBounds.x + 1, thumbBounds.y + 1, thumbBounds.width - 3, thumbBounds.height - 3, 2, 2);
    }
    finally {
      g2.restore();
    }
  }

  private void paintHorizontalThumb(@NotNull final Graphics g, @NotNull final Rectangle thumbBounds) {
    final GraphicsContext g2 = new GraphicsContext(g);
    try {
      g2.enableAntialiasing();
      final ColorPair grad = thumbPaint.getGradient();
      final Paint prevPaint = g2.getPaint();
      try {
        // Here the gradient runs top to bottom across the thumb's height.
        g2.setPaint(new GradientPaint(
          thumbBounds.x + 1, thumbBounds.y + 1, grad.primaryColor,
          thumbBounds.x + 1, thumbBounds.y + thumbBounds.height - 3, grad.secondaryColor));
        g2.fillRoundRect(thumbBounds.x + 1, thumbBounds.y + 1, thumbBounds.width - 3, thumbBounds.height - 3, 2, 2);
      }
      finally {
        g2.setPaint(prevPaint);
      }
      g2.setColor(thumbBorderColor.getColor());
      g2.drawRoundRect(thumbBounds.x + 1, thumbBounds.y + 1, thumbBounds.width - 3, thumbBounds.height - 3, 2, 2);
    }
    finally {
      g2.restore();
    }
  }

  // widened to public
  @Override
  public Rectangle getThumbBounds() {
    return super.getThumbBounds();
  }
}
