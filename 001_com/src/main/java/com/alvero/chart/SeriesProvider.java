/*
 * Builds the series a chart draws from the given counter definitions; the returned list is
 * non-null per its annotation.
 */
package com.alvero.chart;

import com.alvero.counters.CounterDefinitionList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface SeriesProvider<SampleType> {
    @NotNull List<? extends Series<SampleType>> createSeries(@NotNull CounterDefinitionList counterDefinitions);
}
