/*
 * Holds a point that moves in a straight line from a start to an end position as progress goes
 * from 0 to 1. It sits at the start point until progress is set.
 */
package com.alvero.ae.ai.button;

import com.alvero.support.Utils;

public final class PointTween implements AnimationListener {

    private final int startX;
    private final int startY;

    private final int endX;
    private final int endY;

    private double progress;

    public PointTween(int startX, int startY, int endX, int endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    public final int getX() {
        // For example, startX 0 and endX 10 at progress 0.33 gives 3.3 before rounding.
        return Utils.roundToInt(startX + (endX - startX) * progress);
    }

    public final int getY() {
        return Utils.roundToInt(startY + (endY - startY) * progress);
    }

    @Override
    public void setProgress(double progress) {
        this.progress = progress;
    }
}
