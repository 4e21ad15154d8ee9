/*
 * Draws a small open chevron that points right at angle 0 and a quarter turn clockwise, pointing
 * down, when expanded, and draws nothing for a leaf. The path is built from the arrow width and
 * height. Each paint rotates the path about a pivot near its tip and places that pivot at the
 * component centre. setState jumps straight to the target angle, while setExpanded starts the
 * animator, whose listener feeds angles through setAngle, which repaints on every change.
 */
package com.alvero.grid;

import com.alvero.ae.al.animation.Animator;
import com.alvero.ae.al.animation.Easings;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Utils;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

import javax.swing.JComponent;

public final class ExpandArrow extends JComponent {
  @NotNull
  private static final BasicStroke ARROW_STROKE = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);

  public enum ExpandState { LEAF, EXPANDED, COLLAPSED }

  /**
   * EXPANDED maps to a quarter turn (PI/2), while COLLAPSED and LEAF both map to 0.
   */
  private static double angleOf(@NotNull ExpandState expanded) {
    return expanded == ExpandState.EXPANDED ? Math.PI / 2 : 0.0;
  }

  @NotNull
  private final Animator animator = new Animator();
  private double angle;

  private int arrowWidth;
  private int arrowHeight;

  @Nullable2
  private Path2D.Double arrowPath;

  @NotNull
  private ExpandState state = ExpandState.LEAF;

  public ExpandArrow() {
    setDimensions(2, 3);
    ScrollFlags.pinScroll(this);
    animator.addListener(this::setAngle);
  }

  private void setAngle(double angle) {
    if (this.angle != angle) {
      this.angle = angle;
      repaint();
    }
  }

  public void setState(@NotNull ExpandState state) {
    if (state != this.state) {
      this.state = state;
      animator.stop();
      setAngle(angleOf(state));
      repaint();
    }
  }

  /**
   * Unlike setState, this leaves state untouched. It resets the angle to the start of the turn (0
   * when expanding, PI/2 when collapsing) and lets the animator, with the identity easing scaled
   * by PI/2 and reversed when collapsing, move the angle from there.
   */
  public void setExpanded(boolean expand) {
    animator.stop();
    angle = angleOf(expand ? ExpandState.COLLAPSED : ExpandState.EXPANDED);
    animator.setEasing(expand
                     ? Easings.identity().scaled(Math.PI / 2)
                     : Easings.identity().reversed().scaled(Math.PI / 2));
    animator.start();
  }

  public int getArrowSize() {
    // With the default 2 by 3 arrow this is max(2, 3) * 2 + 1 + 2 = 9 pixels.
    return Math.max(arrowWidth, arrowHeight) * 2 + 1 + 2;
  }

  private void setDimensions(int arrowWidth, int arrowHeight) {
    if (this.arrowWidth != arrowWidth || this.arrowHeight != arrowHeight) {
      this.arrowWidth = arrowWidth;
      this.arrowHeight = arrowHeight;
      buildPath();
    }
  }

  private int getPivotX() {
    return arrowWidth - 1;
  }

  /**
   * Two segments meet at the tip (arrowWidth, 0), running from (0, -arrowHeight) to the tip and
   * back to (0, arrowHeight), so at angle 0 the chevron points toward positive x.
   */
  private void buildPath() {
    Path2D.Double path = new Path2D.Double();
    path.append(new Line2D.Double(0, -arrowHeight, arrowWidth, 0), false);
    path.append(new Line2D.Double(arrowWidth, 0, 0, arrowHeight), false);
    arrowPath = path;
  }

  @Override
  protected void paintComponent(Graphics g2) {
    // Leaves paint nothing, so the component stays blank whatever the angle is.
    if (state == ExpandState.LEAF) return;
    Graphics2D g = (Graphics2D) g2;
    // needs to be aligned to pixel grid
    int pivotX = getPivotX();
    AffineTransform transformRotation = AffineTransform.getRotateInstance(angle, pivotX, 0);
    // Points are rotated first, about (pivotX, 0). The translation then moves the pivot to the
    // component centre, rounded to whole pixels.
    AffineTransform transformPlacement = AffineTransform.getTranslateInstance(
        Utils.roundToInt((getWidth() / 2.0 - pivotX)), Utils.roundToInt(getHeight() / 2.0));
    transformPlacement.concatenate(transformRotation);

    AffineTransform currentTransform = g.getTransform();
    g.transform(transformPlacement);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setStroke(ARROW_STROKE);
    g.setColor(GridStyle.DEFAULT.baseStyle);

    g.draw(arrowPath);

    g.setTransform(currentTransform);
  }
}
