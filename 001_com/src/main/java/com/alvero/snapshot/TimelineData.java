/*
 * Holds a recording's events and marker event types together with the recording start time, and
 * serves the events as an Axis indexed by position. Times since the start are computed by
 * subtracting the start time. That start must be set through setStartTime before any elapsed-time,
 * start-time or Axis end-time call, or requireNonNull fails. Millisecond values are clamped to the
 * long range by the JMC quantity API.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.jfr.events.EventType;
import com.alvero.jfr.events.JfrEvent;
import com.alvero.ae.counter.Axis;

import java.util.ArrayList;

import org.openjdk.jmc.common.unit.IQuantity;
import org.openjdk.jmc.common.unit.UnitLookup;

public class TimelineData implements Axis {
    @NotNull
    private final ArrayList<JfrEvent> records = new ArrayList();
    @NotNull
    private final ArrayList<EventType> markers = new ArrayList();
    @Nullable2
    private IQuantity startTime;

    @NotNull
    public ArrayList<JfrEvent> getRecords() {
        // Returns the backing list rather than a copy. Events callers add here are seen at once by
        // size and by the indexed getters.
        ArrayList result = this.records;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return result;
        }
    }

    @NotNull
    public ArrayList<EventType> getMarkers() {
        ArrayList result = this.markers;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return result;
        }
    }

    @NotNull
    public IQuantity elapsedSince(@NotNull JfrEvent record) {
        IQuantity result = record.getStartTime().subtract(this.getStartTime());
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return result;
        }
    }

    public long elapsedMs(@NotNull JfrEvent record) {
        // Example: an event 12.5 s after a start of 10 s yields 2500.
        return record.getStartTime().subtract(this.getStartTime()).clampedLongValueIn(UnitLookup.MILLISECOND);
    }

    public void setStartTime(@NotNull IQuantity startTime) {
        this.startTime = startTime;
    }

    @NotNull
    public IQuantity getStartTime() {
        IQuantity result = Preconditions2.requireNonNull(this.startTime);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return result;
        }
    }

    public long getStartEpochMs() {
        // Converts the start to epoch milliseconds, and fails when no start time is set.
        return Preconditions2.requireNonNull(this.startTime).clampedLongValueIn(UnitLookup.EPOCH_MS);
    }

    /** The event's time since the recording start (elapsedSince), under the names the event collectors use. */
    @NotNull
    public IQuantity timeOf(@NotNull JfrEvent record) { return elapsedSince(record); }

    @NotNull
    public IQuantity getUptime(@NotNull JfrEvent record) { return elapsedSince(record); }

    /**
     * Returns the same value as getStartEpochMs, the recording start time.
     */
    public long getVmStartTimeMs() { return getStartEpochMs(); }

    @Override
    public int size() {
        return this.records.size();
    }

    @NotNull
    public JfrEvent getRecord(int index) {
        JfrEvent result = this.records.get(index);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return result;
        }
    }

    @Override
    public long getStartTime(int index) {
        // Reads the event's start quantity in milliseconds; the recording start is not used here.
        return this.records.get(index).getStartTime().clampedLongValueIn(UnitLookup.MILLISECOND);
    }

    @Override
    public long getEndTime(int index) {
        // The milliseconds from the recording start to this event's start, as elapsedMs computes
        // them.
        return this.elapsedMs(this.records.get(index));
    }

    @Override
    @NotNull
    public Object get(int index) {
        Object result = this.getRecord(index);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return result;
        }
    }

    /** The uptime of the event in milliseconds (see elapsedMs). */
    public long getUptimeMs(@NotNull JfrEvent record) { return elapsedMs(record); }

    public long timestampOf(@NotNull JfrEvent record) { return elapsedMs(record); }
}
