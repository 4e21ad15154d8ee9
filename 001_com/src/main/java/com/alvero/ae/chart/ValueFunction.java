/*
 * Computes a number for the sample at an index of an axis, and offers default methods that wrap
 * the function in a new one. Each wrapper calls get on the function it wraps, so a chain applies
 * from left to right. For example, f.delta().atLeast(0) clips negative differences to 0, while
 * f.atLeast(0).delta() takes differences of already clipped values.
 */
package com.alvero.ae.chart;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Utils;
import com.alvero.ae.counter.Axis;

@FunctionalInterface
public interface ValueFunction<SampleType> {
    double get(@NotNull Axis<SampleType> res, int index);

    default ValueFunction<SampleType> delta() {
        return (samples, index) -> {
            if (samples.size() < 2) {
                return 0.0;
            }

            // The first sample borrows the difference between samples 1 and 0, so it gets the same
            // value as the second sample.
            if (index == 0) {
                index = 1;
            }

            return get(samples, index) - get(samples, index - 1);
        };
    }

    default ValueFunction<SampleType> rate() {
        return (samples, index) -> {
            if (samples.size() < 2) {
                return 0.0;
            }

            if (index == 0) {
                index = 1;
            }

            // Gives the change per unit of uptime timestamp; a zero or backward step in uptime
            // yields 0.
            long period = samples.getUptimeTs(index) - samples.getUptimeTs(index - 1);

            if (period <= 0) {
                return 0.0;
            }

            return (get(samples, index) - get(samples, index - 1)) / period;
        };
    }

    default ValueFunction<SampleType> atLeast(double atLeastValue) {
        return (samples, index) -> Math.max(get(samples, index), atLeastValue);
    }

    default ValueFunction<SampleType> atMost(double atMostValue) {
        return (samples, index) -> Math.min(get(samples, index), atMostValue);
    }

    default ValueFunction<SampleType> rounded() {
        return (samples, index) -> Utils.round(get(samples, index));
    }

    default ValueFunction<SampleType> scale(double factor) {
        return (samples, index) -> get(samples, index) * factor;
    }

    default ValueFunction<SampleType> movingAverage(int range) {
        Preconditions2.requireNonNegative(range);

        if (range <= 0) {
            return this;
        }

        return (samples, index) -> {
            // For example, range 3 at index 5 sums samples 2 to 5 and divides by 4, while at index
            // 1 it sums samples 0 and 1 and divides by 2.
            int start = Math.max(index - range, 0);
            double sum = 0;

            for (int i = start; i <= index; i++) {
                sum += get(samples, i);
            }

            int avgRange = Math.min(index, range);

            return sum / (avgRange + 1);
        };
    }
}
