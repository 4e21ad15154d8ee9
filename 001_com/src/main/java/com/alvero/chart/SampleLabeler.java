/*
 * Produces an optional text label for the sample at an index; null or an empty string means there
 * is no label.
 */
package com.alvero.chart;

import com.alvero.counters.RecordList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface SampleLabeler<SampleType> {
    @Nullable String get(@NotNull RecordList<SampleType> collection, int index);
}
