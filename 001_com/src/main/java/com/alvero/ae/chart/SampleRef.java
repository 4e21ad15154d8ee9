/*
 * Points at one sample of an axis by its index. It reads the value and timestamps from that axis
 * on every call, so it reflects what the axis holds at the moment of reading.
 */
package com.alvero.ae.chart;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ae.counter.Axis;

public final class SampleRef<SampleType> {
          @NotNull
  private final Axis<SampleType> samples;

  private final int index;

  public SampleRef(@NotNull Axis<SampleType>  samples, int index) {
    if (samples == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.samples = samples;
    // The index is only checked for being non-negative, not against the size of the axis.
    this.index = Preconditions2.requireNonNegative(index);
  }

  @NotNull
  public Axis<SampleType>  getSamples() {
    Axis<SampleType>  result = samples;

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  public int getIndex() {
    return index;
  }

  /**
   * Throws IllegalStateException if the axis yields null at this index.
   */
  @NotNull
  public SampleType getValue() {
    SampleType result = samples.getSample(index);

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  public long getAbsTs() {
    return samples.getAbsTs(index);
  }

  public long getUptimeTs() {
    return samples.getUptimeTs(index);
  }
}
