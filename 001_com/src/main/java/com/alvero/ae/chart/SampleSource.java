/*
 * Single-method interface that produces an Axis of samples from a given source.
 */
package com.alvero.ae.chart;

import com.alvero.annotations.NotNull;
import com.alvero.ae.counter.Axis;

@FunctionalInterface
public interface SampleSource<SamplesSourceType, SampleType> {
  @NotNull
  Axis<SampleType> supplySamples(@NotNull SamplesSourceType source);
}
