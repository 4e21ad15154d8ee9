/*
 * Metric whose per-sample and per-frame values are the numerator metric's value times getFactor,
 * divided by the denominator metric's value. Subclasses supply the factor and the overall ratio.
 * The result is reported as an average and is never summed.
 */
package com.alvero.graph;

import org.jetbrains.annotations.NotNull;

public abstract class RatioMetric extends Metric {
    public final @NotNull Metric numerator;
    public final @NotNull Metric denominator;

    public RatioMetric (@NotNull Metric numerator, @NotNull Metric denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    /**
     * Returns 0 when the denominator is 0 instead of throwing. Otherwise long division truncates:
     * numerator 7 with factor 100 over 3 gives 700 / 3 = 233.
     */
    public static long safeDivide (long numerator, long denominator) {
        return denominator != 0 ? numerator / denominator : 0;
    }

    abstract public int getFactor();

    @Override
    abstract public long getRatio();

    @Override
    public final long getSampleValue (int sampleIndex) {
        return safeDivide(numerator.getSampleValue(sampleIndex) * getFactor(),
                denominator.getSampleValue(sampleIndex));
    }

    @Override
    public final long getValueFor (@NotNull ThreadRecord sample, int frame) {
        return safeDivide(numerator.getValueFor(sample, frame) * getFactor(),
                denominator.getValueFor(sample, frame));
    }

    @Override
    public final boolean isSummable () {
        return false;
    }

    @Override
    public final AggregationType getKind () {
        return AggregationType.AVERAGE;
    }
}
