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

    @NotNull
    default SampleType getSample(int i) { return get(i); }

    /** The start time is the absolute timestamp of the sample. */
    default long getAbsTs(int i) { return getStartTime(i); }

    /** The end time is the uptime timestamp of the sample. */
    default long getUptimeTs(int i) { return getEndTime(i); }

    /** The position of the sample on the time axis: its end time, by which AxisFactory searches. */
    default long valueAt(int i) { return getEndTime(i); }
}
