/*
 * Forwards each progress value to two point blends, first and then second, so registering this one
 * listener with an Animator moves both points together.
 */
package com.alvero.laf.metal;

import org.jetbrains.annotations.NotNull;

public final class PairedProgressListener implements ProgressListener {
    
    @NotNull
    public final PointBlend first;
    
    @NotNull
    public final PointBlend second;
    
    public PairedProgressListener(@NotNull PointBlend first, @NotNull PointBlend second) {
        if (first == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (second == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.first = first;
        this.second = second;
    }
    
    @Override
    public void onProgress(double progress) {
        first.onProgress(progress);
        second.onProgress(progress);
    }
}
