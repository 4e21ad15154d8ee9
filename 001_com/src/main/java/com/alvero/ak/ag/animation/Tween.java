/*
 * Maps a progress value linearly from a range onto the span from from to to. The range is 0 to 1
 * unless setEasing replaces it. setProgress stores the progress after a range check, and getValue
 * recomputes the mapping on each call.
 */
package com.alvero.ak.ag.animation;

import com.alvero.chart.ValueRange;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import lombok.val;

import org.jetbrains.annotations.NotNull;

public final class Tween {
    public static @NotNull Tween create() {
        return new Tween();
    }

    private @NotNull ValueRange easing = ValueRange.of(0.0, 1.0);
    private double from;
    private double to;

    private double value;

    private Tween() {}

    public @NotNull Tween setEasing(@NotNull ValueRange easing) {
        // The negated comparison fails on a NaN length as well as on zero or negative lengths.
        if (!(easing.getLength() > 0)) Checks.fail();
        this.easing = easing;
        return this;
    }

    public @NotNull Tween setFrom(double from) {
        this.from = from;
        return this;
    }

    public @NotNull Tween setTo(double to) {
        this.to = to;
        return this;
    }

    public @NotNull Tween setRange(double from, double to) {
        return setFrom(from).setTo(to);
    }

    public void setProgress(double progress) {
        if (!easing.contains(progress)) Checks.fail();

        this.value = progress;
    }

    public double getValue() {
        val a = this.value - easing.getMin();
        val b = easing.getMax() - easing.getMin();
        // Example: from 10, to 30, range 0..1 and progress 0.25 give 10 + 20 * 0.25 / 1 = 15.
        return from + (to - from) * a / b;
    }

    public int getIntValue() {
        return MathUtils.toInt(getValue());
    }
}
