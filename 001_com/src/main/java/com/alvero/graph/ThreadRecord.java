/*
 * Immutable description of a thread: id, name, group name, flags, native id, daemon flag and
 * start/end uptime in nanoseconds. A time of 0 means unset, and a record with an unset end counts
 * as running. Equality and hashing use the id and both times, while compareTo orders by
 * case-insensitive name. So two unequal records can compare as 0.
 */
package com.alvero.graph;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ThreadRecord implements Comparable {
    public static final long UNSET_ID = 0L;
    public static final long UNSET_TIME = 0L;

    /**
     * Sentinel built by the private constructor. It is the only way to get id 0, since the public
     * constructor rejects ids of 0 or below.
     */
    @NotNull
    public static final ThreadRecord UNKNOWN = new ThreadRecord();

    public final int threadId;

    @NotNull
    private final String name;

    @NotNull
    private final String groupName;

    private final boolean hasTfi;

    public final long nativeId;

    public final boolean daemon;

    public final long startUptimeNs;
    public final long endUptimeNs;

    private ThreadRecord() {
        threadId = 0;
        name = "";
        groupName = "";
        hasTfi = false;
        nativeId = 0L;
        daemon = false;
        startUptimeNs = UNSET_TIME;
        endUptimeNs = UNSET_TIME;
    }

    public ThreadRecord(
        int threadId, @NotNull String name, @NotNull String groupName, boolean hasTfi, long nativeId, boolean daemon,
        long startUptimeNs, long endUptimeNs
    ) {
        // Ids of 0 or below are passed to Checks.fail.
        if (threadId <= 0)
            com.alvero.util2.Checks.fail();
        this.threadId = threadId;
        // For example, id 7 with an empty name becomes "<Thread 7>".
        this.name = name.isEmpty() // avoid empty names
                    ? "<Thread " + threadId + ">"
                    : name;
        this.groupName = groupName;
        this.hasTfi = hasTfi;
        this.nativeId = nativeId;
        this.daemon = daemon;
        this.startUptimeNs = startUptimeNs;
        this.endUptimeNs = endUptimeNs;
    }

    public long getStartMs() {
        // Integer division truncates: 2,500,000 ns gives 2 ms. An unset time also gives 0.
        return startUptimeNs != UNSET_TIME
               ? startUptimeNs / 1000000L
               : 0L;
    }

    public long getEndMs() {
        return endUptimeNs != UNSET_TIME
               ? endUptimeNs / 1000000L
               : 0L;
    }

    /**
     * An end time that is still unset means the thread has not ended.
     */
    public boolean isRunning() {
        return endUptimeNs == UNSET_TIME;
    }

    public boolean hasTfiFlag() {
        return hasTfi;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ThreadRecord that = (ThreadRecord) o;
        return threadId == that.threadId &&
               startUptimeNs == that.startUptimeNs &&
               endUptimeNs == that.endUptimeNs;
    }

    @Override
    public int hashCode() {
        return Objects.hash(threadId, startUptimeNs, endUptimeNs);
    }

    public int compareName(@NotNull ThreadRecord other) {
        return getName().compareToIgnoreCase(other.getName());
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getGroupName() {
        return groupName;
    }

    /**
     * Throws ClassCastException for anything other than a ThreadRecord.
     */
    @Override
    public int compareTo(@NotNull Object o) {
        return compareName((ThreadRecord) o);
    }
}
