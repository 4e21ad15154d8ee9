/*
 * Reads a double from the sample at a given index. The default methods wrap an extractor in a new
 * one that derives values from it: differences, rates, clamping, rounding, scaling and a moving
 * average. Wrappers can be chained, and each one calls the wrapped extractor whenever it is
 * queried.
 */
package com.alvero.chart;

import com.alvero.counters.RecordList;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface ValueExtractor<SampleType> {
    double get(@NotNull RecordList<SampleType> collection, int index);

    default ValueExtractor<SampleType> difference() {
        return (c, i) -> {
            if (c.getSize() < 2) {
                return 0.0;
            } else {
                // Index 0 has no previous sample, so it reuses the pair at indices 1 and 0; lists
                // with fewer than two samples give 0.
                if (i == 0) {
                    i = 1;
                }
                return this.get(c, i) - this.get(c, i - 1);
            }
        };
    }

    default ValueExtractor<SampleType> rate() {
        return (c, i) -> {
            if (c.getSize() < 2) {
                return 0.0;
            } else {
                if (i == 0) {
                    i = 1;
                }
                final long prevTs = c.getEndTime(i - 1);
                // The rate is the change in value per unit of end time. Example: values 100 and
                // 160 with end times 1000 and 1300 give 60 / 300 = 0.2; a time delta of zero or
                // less gives 0.
                final long timeDelta = c.getEndTime(i) - prevTs;
                if (timeDelta <= 0L) {
                    return 0.0;
                } else {
                    return (this.get(c, i) - this.get(c, i - 1)) / (double) timeDelta;
                }
            }
        };
    }

    default ValueExtractor<SampleType> atLeast(final double value) {
        return (c, i) -> Math.max(this.get(c, i), value);
    }

    default ValueExtractor<SampleType> atMost(final double value) {
        return (c, i) -> Math.min(this.get(c, i), value);
    }

    default ValueExtractor<SampleType> rounded() {
        return (c, i) -> MathUtils.round(this.get(c, i));
    }

    default ValueExtractor<SampleType> scaled(final double k) {
        return (c, i) -> this.get(c, i) * k;
    }

    default ValueExtractor<SampleType> movingAverage(final int n) {
        if (n < 0) {
            Checks.fail();
        }
        if (n > 0) {
            return (c, i) -> {
                // Averages up to n + 1 samples ending at i. Example with n = 3: at i = 1 it sums
                // samples 0 to 1 and divides by 2; at i = 5 it sums samples 2 to 5 and divides by
                // 4.
                final int effectiveLeftBound = Math.max(i - n, 0);
                double sum = 0.0;
                for (int k2 = effectiveLeftBound; k2 <= i; ++k2) {
                    sum += this.get(c, k2);
                }
                return sum / (Math.min(i, n) + 1);
            };
        }
        // n = 0 returns the extractor itself unchanged; a negative n fails the check above.
        return this;
    }
}
