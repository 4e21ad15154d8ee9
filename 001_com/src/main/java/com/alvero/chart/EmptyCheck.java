/*
 * Predicate deciding whether a sample list counts as empty; the default factory treats a list of
 * size zero as empty.
 */
package com.alvero.chart;

import com.alvero.counters.RecordList;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface EmptyCheck<SampleType> {
    boolean isEmpty(@NotNull RecordList<SampleType> collection);

    static <SampleType> EmptyCheck<SampleType> emptyCheck() {
        return c -> c.getSize() == 0;
    }
}
