/*
 * Builds the list of series builders for a chart from a counter definition table.
 */
package com.alvero.ae.chart;

import com.alvero.annotations.NotNull;
import com.alvero.ae.counter.CounterDefinitionTableApi;

import java.util.List;

@FunctionalInterface
public interface SeriesProvider<SampleType> {
    @NotNull
    List<? extends SeriesBuilder<SampleType>> createSeries(@NotNull CounterDefinitionTableApi tableApi);
}
