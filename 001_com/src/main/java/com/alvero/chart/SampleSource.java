/*
 * Functional interface that turns a source object into the RecordList of its samples.
 */
package com.alvero.chart;

import com.alvero.counters.RecordList;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface SampleSource<SamplesSourceType, SampleType> {
	@NotNull
	RecordList<SampleType> supplySamples(@NotNull SamplesSourceType counters);
}
