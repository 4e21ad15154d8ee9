/*
 * Points at one sample in a record list by index, giving access to the sample and to its start and
 * end timestamps. The index must be non-negative. It is not checked against the list size, so
 * out-of-range reads are left to RecordList.
 */
package com.alvero.chart;

import com.alvero.counters.RecordList;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

public final class SampleCursor<SampleType> {
    private final @NotNull RecordList<SampleType> collection;
    private final int index;

    public SampleCursor(@NotNull final RecordList<SampleType> collection, final int index) {
        this.collection = collection;
        if (index < 0) {
            Checks.fail();
        }
        this.index = index;
    }

    public @NotNull RecordList<SampleType> getCollection() {
        final RecordList<SampleType> collection = this.collection;
        if (collection != null) {
            return collection;
        }
        throw new IllegalStateException("Method must not return null");
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * A null sample from the list is turned into an IllegalStateException.
     */
    public @NotNull SampleType getSample() {
        final SampleType sample = this.collection.getSample(this.index);
        if (sample != null) {
            return sample;
        }
        throw new IllegalStateException("Method must not return null");
    }

    /**
     * The absolute timestamp is the record's start time.
     */
    public long getAbsTs() {
        return this.collection.getStartTime(this.index);
    }

    /**
     * The uptime timestamp is the record's end time.
     */
    public long getUptimeTs() {
        return this.collection.getEndTime(this.index);
    }
}
