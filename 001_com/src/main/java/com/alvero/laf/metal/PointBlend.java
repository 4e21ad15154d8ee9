/*
 * Moves a point in a straight line from a start to an end position as animation progress changes.
 */
package com.alvero.laf.metal;

import com.alvero.util2.MathUtils;

public final class PointBlend implements ProgressListener {
    
    private final int startX;
    private final int startY;
    private final int endX;
    private final int endY;
    
    private double progress;
    
    public PointBlend(int startX, int startY, int endX, int endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }
    
    /**
     * Coordinates are computed on each read and rounded, e.g. (0,0) to (10,20) at progress 0.5
     * gives (5,10).
     */
    public final int getX() {
        return MathUtils.roundToInt(startX + (endX - startX) * progress);
    }
    
    public final int getY() {
        return MathUtils.roundToInt(startY + (endY - startY) * progress);
    }
    
    @Override
    public void onProgress(double progress) {
        this.progress = progress;
    }
}
