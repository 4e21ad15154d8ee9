/*
 * Paints a right-pointing chevron that turns a quarter turn to point down when a node is expanded,
 * and paints nothing for leaves. setState jumps straight to the angle for a state.
 * animateExpansion instead lets the Animator drive the angle through setAngle, which repaints only
 * when the value changes. The arrow path is built from arrowLength and arrowHalfWidth and is
 * rotated about a pivot near its tip when painted.
 */
package com.alvero.tree.model;

import com.alvero.ak.ag.animation.Animator;
import com.alvero.ak.ag.animation.Easings;
import com.alvero.util2.MathUtils;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExpandIcon extends JComponent {

    public enum ExpandState {
        LEAF,
        EXPANDED,
        COLLAPSED
    }

    @NotNull
    private static final BasicStroke arrowStroke = new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);
    @NotNull
    private final Animator           animator    = new Animator();

    /**
     * Rotation in radians: 0 for COLLAPSED and LEAF, PI/2 for EXPANDED.
     */
    private double                   angle;
    private int                      arrowLength;
    private int                      arrowHalfWidth;
    @Nullable
    private Path2D.Double             arrowPath;

    @NotNull
    private ExpandState state = ExpandState.LEAF;

    public ExpandIcon() {
        // The fields start at 0, so these sizes always differ and the path is built here before
        // any paint.
        setArrowSize(2, 3);
        // Each animation step arrives here as the new angle.
        animator.addListener(this::setAngle);
    }

    private static double angleFor(@NotNull ExpandIcon.ExpandState state) {
        return state == ExpandState.EXPANDED ? Math.PI / 2 : 0.0;
    }

    private void setAngle(double angle) {
        if (this.angle != angle) {
            this.angle = angle;
            repaint();
        }
    }

    /**
     * Sets expansion state of icon. If state has changed, aborts any running animation
     *
     * @param state new state
     * @see #animateExpansion(boolean)
     */
    public void setState(@NotNull ExpandIcon.ExpandState state) {
        if (state != this.state) {
            this.state = state;
            animator.stop();
            setAngle(angleFor(state));
            // Needed for LEAF to COLLAPSED and back, where the angle stays 0 and setAngle alone
            // would not repaint.
            repaint();
        }
    }

    /**
     * Starts expansion animation according to the state change
     * @param expand next state (expanding or collapsing)
     */
    public void animateExpansion(boolean expand) {
        animator.stop();
        // Sets the start angle without a repaint. The state field is not changed, and a later
        // setState to a different state stops this animation.
        angle = angleFor(expand ? ExpandState.COLLAPSED : ExpandState.EXPANDED);
        // Expanding uses the identity easing scaled by PI/2 and collapsing uses its reverse, so
        // the angle runs between 0 and PI/2 in the matching direction.
        animator.setEasing(expand
                ? Easings.identity().scale(Math.PI / 2)
                : Easings.identity().reversed().scale(Math.PI / 2));
        animator.start();
    }

    public int getIconSize() {
        // With the default sizes 2 and 3, the max is 3, doubled to 6, plus 1 and 2, giving 9
        // pixels.
        return Math.max(arrowLength, arrowHalfWidth) * 2
                + 1 // add 1 pixel in size
                + 2 // both margins
                ;
    }

    private void setArrowSize(int arrowLength, int arrowHalfWidth) {
        if (this.arrowLength != arrowLength || this.arrowHalfWidth != arrowHalfWidth) {
            this.arrowLength = arrowLength;
            this.arrowHalfWidth = arrowHalfWidth;
            buildPath();
        }
    }

    private int getPivotX() {
        // The pivot sits one pixel short of the tip at x = arrowLength. With the default length 2
        // it is at x = 1.
        return arrowLength - 1;
    }

    private void buildPath() {
        Path2D.Double path = new Path2D.Double();
        // The two strokes run from (0, -halfWidth) to the tip at (arrowLength, 0) and back to (0,
        // halfWidth), so the open side faces left.
        path.append(new Line2D.Double(0, -arrowHalfWidth, arrowLength, 0), false);
        path.append(new Line2D.Double(arrowLength, 0, 0, arrowHalfWidth), false);
        arrowPath = path;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (state == ExpandState.LEAF) {
            return;
        }

        Graphics2D g2 = (Graphics2D) g;
        int pivotX = getPivotX();
        AffineTransform rot = AffineTransform.getRotateInstance(angle, pivotX, 0);
        AffineTransform move = AffineTransform.getTranslateInstance(MathUtils.round((double) getWidth() / 2d - pivotX), MathUtils.round((double) getHeight() / 2d));
        // Concatenation applies the rotation about the pivot first, then the translation that
        // moves the pivot to the component's center.
        move.concatenate(rot);

        AffineTransform originalTransform = g2.getTransform();

        g2.transform(move);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setStroke(arrowStroke);
        g2.setColor(ScrollStyles.DEFAULT.trackFill);
        g2.draw(arrowPath);

        // Restores the caller's transform so later painting on g2 is not rotated.
        g2.setTransform(originalTransform);
    }
}
