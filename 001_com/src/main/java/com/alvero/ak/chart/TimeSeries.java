/*
 * Describes an indexed collection of records, each with a long value, an index mapping and a typed
 * record, plus a settable maximum value and record listeners. getTime, timeAt and size are
 * defaults that forward to getValueAt and getCount. Every RecordListener method does nothing by
 * default; onReset forwards to onRecordsChanged and onUpdated to onRecordInserted, so overriding
 * those two catches all four events.
 */
package com.alvero.ak.chart;

import org.jetbrains.annotations.NotNull;

/**
 * Collection of time-series records
 */
public interface TimeSeries<RecordType> {

    int getCount();

    long getValueAt(final int index);

    /** The values are the records' times. */
    default long getTime(final int index) {
        return getValueAt(index);
    }

    default long timeAt(final int index) {
        return getValueAt(index);
    }

    default int size() {
        return getCount();
    }

    int getIndexAt(final int index);

    @NotNull
    RecordType getRecord(final int index);

    void addListener(@NotNull final RecordListener<RecordType> listener);

    void removeListener(@NotNull final RecordListener<RecordType> listener);

    long getMaxValue();

    void setMaxValue(final long value);

    interface RecordListener<RecordType> {
        default void onRecordInserted(@NotNull final TimeSeries<RecordType> timeSeries, final int index) {
        }

        default void onRecordsChanged(@NotNull final TimeSeries<RecordType> timeSeries) {
        }

        default void onReset(@NotNull final TimeSeries<RecordType> timeSeries) {
            onRecordsChanged(timeSeries);
        }

        default void onUpdated(@NotNull final TimeSeries<RecordType> timeSeries, final int index) {
            onRecordInserted(timeSeries, index);
        }
    }
}
