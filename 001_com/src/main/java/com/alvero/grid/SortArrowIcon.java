/*
 * Draws an animated sort arrow: a vertical shaft with a three-point chevron whose points move
 * between two positions as the animator drives setProgress. setSortOrder starts the animation
 * toward the new order, using the identity easing for ASC and the reversed one for any other
 * order. Each progress step repaints, and nothing is drawn while the order is UNSORTED.
 */
package com.alvero.grid;

import com.alvero.ae.al.animation.AnimatedPoint;
import com.alvero.ae.al.animation.CurvePath;
import com.alvero.ae.al.animation.Animator;
import com.alvero.ae.al.animation.Easings;
import com.alvero.ae.tree.SortOrder;
import com.alvero.annotations.NotNull;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

public final class SortArrowIcon extends JComponent {
  @NotNull
  private static final BasicStroke ICON_STROKE = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);
  private static final int HALF_WIDTH = 3;
  private static final int Y_MARGIN = 2;
  private static final int TIP_LENGTH = 4;

  @NotNull
  private final Animator animator = new Animator();
  /**
   * Each point pairs a position with the chevron tip at y = 4 and one with the tip at y = -4, so
   * the chevron flips across the shaft drawn from (0, 4) to (0, -4).
   */
  @NotNull
  private final CurvePath iconShape = CurvePath.create()
      .addPoint(AnimatedPoint.create(new Point(-HALF_WIDTH, Y_MARGIN), new Point(-HALF_WIDTH, -Y_MARGIN)))
      .addPoint(AnimatedPoint.create(new Point(0, TIP_LENGTH), new Point(0, -TIP_LENGTH)))
      .addPoint(AnimatedPoint.create(new Point(HALF_WIDTH, Y_MARGIN), new Point(HALF_WIDTH, -Y_MARGIN)));

  @NotNull
  private SortOrder order = SortOrder.UNSORTED;

  public SortArrowIcon() {
    animator.addListener(this::setProgress);
  }

  public int getIconSize() {
    return 9;
  }

  public void setProgress(double progress) {
    iconShape.setProgress(progress);
    repaint();
  }

  public void setSortOrder(@NotNull SortOrder order) {
    if (this.order != order) {
      this.order = order;
      animator.stop();
      animator.setEasing(order == SortOrder.ASC ? Easings.identity() : Easings.identity().reversed());
      animator.start();
    }
  }

  @Override
  protected void paintComponent(Graphics g2) {
    if (order == SortOrder.UNSORTED) return;

    Graphics2D g = (Graphics2D) g2;
    AffineTransform currentTransform = g.getTransform();
    try {
      // Uses integer halves of the size, so for a width of 9 the origin sits at x = 4.
      g.transform(AffineTransform.getTranslateInstance(getWidth() / 2, getHeight() / 2));
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setStroke(ICON_STROKE);
      g.setColor(GridStyle.DEFAULT.hoverStyle);
      g.draw(iconShape.toPath());
      g.drawLine(0, TIP_LENGTH, 0, -TIP_LENGTH);
    } finally {
      g.setTransform(currentTransform);
    }
  }
}
