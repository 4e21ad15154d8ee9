package com.alvero.ae.counter;

import com.alvero.annotations.NotNull;

/**
 * Indexes run from 0 to size() - 1. The search helpers in AxisFactory require end times to be
 * non-decreasing by index.
 */
public interface Axis<SampleType> {
    int size();

    @NotNull
    SampleType get(int i);

    long getStartTime(int i);

    long getEndTime(int i);
}
