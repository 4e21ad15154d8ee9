/*
 * Paints an animated arrow for a column's sort order: a vertical stem with a chevron whose three
 * points move between a lower and an upper set. setOrder restarts the Animator with a forward or
 * reversed easing. Each step reaches updateAngle, which moves the PointPath points. paintComponent
 * draws the result centered, and draws nothing while UNSORTED.
 */
package com.alvero.tree.model;

import com.alvero.ak.ag.animation.AnimatedPoint;
import com.alvero.ak.ag.animation.Animator;
import com.alvero.ak.ag.animation.Easings;
import com.alvero.ak.ag.animation.PointPath;
import com.alvero.ae.tree.SortOrder;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class SortIndicator extends JComponent {
    @NotNull
    private static final BasicStroke arrowStroke    = new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);

    /**
     * With these sizes the stem spans y from -4 to 4 and the chevron is 6 pixels wide.
     */
    private static final int         ARROW_WIDTH      = 3;
    private static final int         ARROW_HALF_HEIGHT = 2;
    private static final int         ARROW_SPAN       = 4;

    @NotNull
    private final Animator           animator         = new Animator();
    /**
     * Each AnimatedPoint pairs a point below center with its mirror above, at x = -3, 0 and 3.
     */
    @NotNull
    private final PointPath          arrowShape        = PointPath.create()
            .addPoint(AnimatedPoint.of(
                    new Point(-ARROW_WIDTH, ARROW_HALF_HEIGHT),
                    new Point(-ARROW_WIDTH, -ARROW_HALF_HEIGHT)
            )).addPoint(AnimatedPoint.of(
                    new Point(0, ARROW_SPAN),
                    new Point(0, -ARROW_SPAN)
            )).addPoint(AnimatedPoint.of(
                    new Point(ARROW_WIDTH, ARROW_HALF_HEIGHT),
                    new Point(ARROW_WIDTH, -ARROW_HALF_HEIGHT)
            ));

    @NotNull
    private SortOrder                order            = SortOrder.UNSORTED;

    public SortIndicator() {
        animator.addListener(this::updateAngle);
    }

    public int getIconSize() {
        // The stem length 2*4 plus one pixel gives 9.
        return 2 * ARROW_SPAN + 1;
    }

    public void updateAngle(double angle) {
        // The animator's value goes to arrowShape.update, which positions the points, and the
        // repaint then shows them.
        arrowShape.update(angle);
        repaint();
    }

    public void setOrder(@NotNull SortOrder order) {
        if (this.order == order) {
            return;
        }
        this.order = order;
        animator.stop();
        // ASC plays the identity easing and every other order its reverse, including UNSORTED,
        // which still animates but paints nothing.
        animator.setEasing(order == SortOrder.ASC
                ? Easings.identity()
                : Easings.identity().reversed());
        animator.start();
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (order == SortOrder.UNSORTED) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        AffineTransform originalTransform = g2.getTransform();

        try {
            // Uses integer halves, so a 9-pixel-wide component centers at x = 4.
            g2.transform(AffineTransform.getTranslateInstance(getWidth() / 2, getHeight() / 2));
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setStroke(arrowStroke);
            g2.setColor(ScrollStyles.DEFAULT.hoverTrackFill);
            g2.draw(arrowShape.toPath());
            g2.drawLine(0, ARROW_SPAN, 0, -ARROW_SPAN);
        } finally {
            // Restored in finally so that an exception while drawing does not leave g2 translated.
            g2.setTransform(originalTransform);
        }
    }
}
