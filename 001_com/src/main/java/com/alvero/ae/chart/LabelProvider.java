/*
 * Supplies an optional text label for the sample at a given index of an axis.
 */
package com.alvero.ae.chart;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ae.counter.Axis;

@FunctionalInterface
public interface LabelProvider<SampleType> {
  @Nullable2
  String get(@NotNull Axis<SampleType> axis, int i);
}
