package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;

/**
 * Aggregates 2 {@link PointTween point tweens} and applies the progress to them as a single unit.
 */
public final class DualListener implements AnimationListener {

    @NotNull
    public final PointTween first;
    @NotNull
    public final PointTween second;

    public DualListener(@NotNull PointTween first, @NotNull PointTween second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Both tweens receive the same value, first and then second, so they stay in step.
     */
    @Override
    public void setProgress(double progress) {
        first.setProgress(progress);
        second.setProgress(progress);
    }
}
