/*
 * Interpolates a point between two endpoints with one tween per axis, both driven by update.
 * update stores rounded coordinates in the inherited x and y, while toPoint2D reports the
 * unrounded position.
 */
package com.alvero.ak.ag.animation;

import com.alvero.util2.MathUtils;

import java.awt.Point;
import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;

public final class AnimatedPoint extends Point {
    public static AnimatedPoint of(@NotNull Point from, @NotNull Point to) {
        return new AnimatedPoint(from, to);
    }

    private final @NotNull Tween xTween;
    private final @NotNull Tween yTween;

    public AnimatedPoint(@NotNull Point from, @NotNull Point to) {
        this.xTween = Tween.create().setRange(from.getX(), to.getX());
        this.yTween = Tween.create().setRange(from.getY(), to.getY());
    }

    public @NotNull Point2D toPoint2D() {
        return new Point2D.Double(xTween.getValue(), yTween.getValue());
    }

    /**
     * Both axes get the same progress, so the point moves along the straight line between the
     * endpoints.
     */
    public void update(double progress) {
        xTween.setProgress(progress);
        this.x = MathUtils.toInt(xTween.getValue());
        yTween.setProgress(progress);
        this.y = MathUtils.toInt(yTween.getValue());
    }
}
