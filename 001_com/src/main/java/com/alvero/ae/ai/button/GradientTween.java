/*
 * Blends both colors of a ColorPair between a start and an end pair, using the progress pushed by
 * the animator it registers with. getGradient builds a new pair on each call from the latest
 * progress.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;

public final class GradientTween implements AnimationListener {

    @NotNull
    private final ColorPair start;
    @NotNull
    private final ColorPair end;

    private double progress;

    public GradientTween(@NotNull Animator animator, @NotNull ColorPair start, @NotNull ColorPair end) {
        this.start = start;
        this.end = end;
        animator.addListener(this);
    }

    @NotNull
    public final ColorPair getGradient() {
        return new ColorPair(ColorTween.interpolate(progress, start.first, end.first),
                ColorTween.interpolate(progress, start.second, end.second));
    }

    @Override
    public final void setProgress(double progress) {
        this.progress = progress;
    }
}
