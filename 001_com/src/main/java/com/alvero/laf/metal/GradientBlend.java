/*
 * Blends a two-color gradient, fading the primary and the secondary color separately from one
 * ColorPair to another as the registered Animator reports progress.
 */
package com.alvero.laf.metal;

import org.jetbrains.annotations.NotNull;

public final class GradientBlend implements ProgressListener {
    
    @NotNull
    private final ColorPair from;
    
    @NotNull
    private final ColorPair to;
    
    private double progress;
    
    public GradientBlend(@NotNull Animator animator, @NotNull ColorPair from, @NotNull ColorPair to) {
        if (animator == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (from == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (to == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        this.from = from;
        this.to = to;
        animator.addListener(this);
    }
    
    @NotNull
    public final ColorPair getGradient() {
        // Builds a new ColorPair on each call from the last reported progress, so callers always
        // see the current frame.
        return new ColorPair(
                ColorBlend.blend(progress, from.primaryColor, to.primaryColor),
                ColorBlend.blend(progress, from.secondaryColor, to.secondaryColor)
        );
    }
    
    @Override
    public final void onProgress(double progress) {
        this.progress = progress;
    }
}
