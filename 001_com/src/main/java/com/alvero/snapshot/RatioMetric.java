/*
 * Derives a metric from two others: each value getter multiplies first's value by getFactor() and
 * divides it by second's value for the same sample, method or thread, through safeDivide.
 * Subclasses supply the factor and the scale. Values aggregate as averages, and isAvailable always
 * returns false.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;

/**
 * Metric computed as the first metric's value multiplied by a factor
 * and divided by the second metric's value.
 */
public abstract class RatioMetric extends Metric {
  @NotNull
  public final Metric first;
  @NotNull
  public final Metric second;

  public RatioMetric(@NotNull Metric first, @NotNull Metric second) {
    super();
    this.first = first;
    this.second = second;
  }

  public static long safeDivide(long first, long second) {
    // A zero divisor gives 0 instead of an ArithmeticException; otherwise the quotient truncates
    // toward zero, so 7 and 2 give 3 and -7 and 2 give -3.
    return second != 0 ? first / second : 0;
  }

  public abstract int getFactor();

  @Override
  public abstract long getScale();

  @Override
  public final long getSampleValue(int sample) {
    // Multiplying before dividing keeps integer precision: first 3, second 4 and factor 100 give
    // 300 / 4 = 75, where 3 / 4 * 100 would give 0.
    return safeDivide(first.getSampleValue(sample) * getFactor(), second.getSampleValue(sample));
  }

  @Override
  public long getValueFor(@NotNull ProfilingSession session, int meth) {
    return safeDivide(first.getValueFor(session, meth) * getFactor(), second.getValueFor(session, meth));
  }

  @Override
  public final long getThreadValue(@NotNull ThreadInfo thread, int meth) {
    return safeDivide(first.getThreadValue(thread, meth) * getFactor(), second.getThreadValue(thread, meth));
  }

  @Override
  public long getValueForThread(@NotNull ProfilingSession session, @NotNull ThreadInfo thread, int meth) {
    return safeDivide(first.getValueForThread(session, thread, meth) * getFactor(), second.getValueForThread(session, thread, meth));
  }

  @Override
  public final boolean isAvailable() {
    return false;
  }

  @Override
  public Aggregation getAggregation() {
    return Aggregation.AVERAGE;
  }
}
