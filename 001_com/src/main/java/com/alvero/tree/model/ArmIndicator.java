/*
 * Draws a small animated cross with a pair of opposite arrowheads at the centre of the component,
 * and holds two TreeBuilder columns that it only stores and returns. Each change of state restarts
 * the Animator. Every frame feeds its fraction to the two line tweens and the arrow path and then
 * repaints. paintComponent reads their current values and draws nothing while DISARMED.
 */
package com.alvero.tree.model;

import com.alvero.ak.ag.animation.AnimatedPoint;
import com.alvero.ak.ag.animation.Animator;
import com.alvero.ak.ag.animation.Easings;
import com.alvero.ak.ag.animation.PointPath;
import com.alvero.ak.ag.animation.Tween;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Indicator between two columns, painted with an animation while armed.
 */
public final class ArmIndicator extends JComponent {

    /**
     * These are half-lengths in pixels. The vertical tween has the range 0..LONG_LENGTH and the
     * horizontal one 0..SHORT_LENGTH, and each line is drawn that far on both sides of the centre.
     */
    private static final int SHORT_LENGTH = 6;
    private static final int LONG_LENGTH = 8;

    @NotNull
    private final Animator animator = new Animator();
    @NotNull
    private final Tween verticalLine = Tween.create().setRange(0, LONG_LENGTH);
    @NotNull
    private final Tween horizontalLine = Tween.create().setRange(0, SHORT_LENGTH);
    /**
     * Each point is animated from the origin towards (4,-2), (6,0) and (4,2), a chevron whose tip
     * lies on the positive x axis.
     */
    @NotNull
    private final PointPath arrow = PointPath.create()
            .addPoint(AnimatedPoint.of(new Point(0, 0), new Point(4, -2)))
            .addPoint(AnimatedPoint.of(new Point(0, 0), new Point(6, 0)))
            .addPoint(AnimatedPoint.of(new Point(0, 0), new Point(4, 2)));
    @NotNull
    private final TreeBuilder<?> first;
    @NotNull
    private final TreeBuilder<?> second;
    @NotNull
    private ArmState armState = ArmState.DISARMED;

    public enum ArmState {
        /** Nothing is painted. */
        DISARMED,
        /** Lines and arrows are painted. */
        ARMED
    }

    public ArmIndicator(final @NotNull TreeBuilder<?> first, final @NotNull TreeBuilder<?> second) {
        this.first = first;
        this.second = second;
        animator.addListener(this::onAnimate);
        setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
    }

    private void onAnimate(final double fraction) {
        verticalLine.setProgress(fraction);
        horizontalLine.setProgress(fraction);
        arrow.update(fraction);
        repaint();
    }

    /**
     * Setting the same state again does nothing. A change stops any running animation before
     * starting a new one with identity easing.
     */
    public void setArmState(final @NotNull ArmState armState) {
        if (this.armState != armState) {
            this.armState = armState;
            animator.stop();
            animator.setEasing(Easings.identity());
            animator.start();
        }
    }

    public @NotNull TreeBuilder<?> getFirst() {
        return first;
    }

    public @NotNull TreeBuilder<?> getSecond() {
        return second;
    }

    @Override
    protected void paintComponent(final Graphics g) {
        if (armState == ArmState.DISARMED) {
            return;
        }
        final Graphics2D g2 = (Graphics2D) g;
        // The incoming transform is restored in the finally block, so the translation and
        // mirroring below do not remain on the Graphics after this method returns.
        final AffineTransform transform = g2.getTransform();
        try {
            // This moves the origin to the centre. For example, a 20x30 component gets (10,15),
            // and odd sizes lose the half pixel to integer division.
            g2.transform(AffineTransform.getTranslateInstance(getWidth() / 2, getHeight() / 2));
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(ScrollStyles.DEFAULT.pressedTrackFill);
            final int vp = verticalLine.getIntValue();
            g2.drawLine(0, -vp, 0, vp);
            final int hp = horizontalLine.getIntValue();
            g2.drawLine(-hp, 0, +hp, 0);
            g2.draw(arrow.toPath());
            // Flipping x draws the same chevron a second time, pointing the other way.
            g2.transform(AffineTransform.getScaleInstance(-1, 1));
            g2.draw(arrow.toPath());
        } finally {
            g2.setTransform(transform);
        }
    }
}
