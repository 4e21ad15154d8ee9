/*
 * Describes one thread by id, name, group name, native id, daemon flag, and start and end uptimes
 * in nanoseconds; only endUptimeNs can change after construction. equals and hashCode use only the
 * id. compareTo orders by name ignoring case, so two threads with different ids can compare as 0
 * when their names differ only in case.
 */
package com.alvero.snapshot;

import com.alvero.InstantUtils;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

public class ThreadInfo implements Comparable {
    /**
     * getStartTime and getEndTime report an uptime of 0 as time 0, and an end uptime of 0 makes
     * isRunning true.
     */
    public static final long ZERO_START = 0L;
    public static final long ZERO_END = 0L;

    @NotNull

    public static final ThreadInfo EMPTY = new ThreadInfo();
    public final int id;
    @NotNull
    private final String name;
    @NotNull
    private final String groupName;
    private final boolean hasTfi;
    public final long nativeId;
    public final boolean daemon;
    public final long startUptimeNs;
    /**
     * This field is public and not final, so setting it later changes both isRunning and
     * getEndTime.
     */
    public long endUptimeNs;

    private ThreadInfo() {
        this.id = 0;
        this.name = "";
        this.groupName = "";
        this.hasTfi = false;
        this.nativeId = 0;
        this.daemon = false;
        this.startUptimeNs = ZERO_START;
        this.endUptimeNs = ZERO_END;
    }

    public ThreadInfo(
            int id,
            @NotNull String name,
            @NotNull String groupName,
            boolean hasTfi,
            long nativeId,
            boolean daemon,
            long startUptimeNs,
            long endUptimeNs)
    {
        this.id = Preconditions2.requirePositive(id);
        // An empty name is replaced: id 7 with an empty name gives <Thread 7>.
        this.name = !name.isEmpty() ? name : "<Thread " + id + ">";
        this.groupName = groupName;
        this.hasTfi = hasTfi;
        this.nativeId = nativeId;
        this.daemon = daemon;
        this.startUptimeNs = startUptimeNs;
        this.endUptimeNs = endUptimeNs;
    }

    public long getStartTime() {
        return startUptimeNs != ZERO_START ? InstantUtils.nanosToMillis(startUptimeNs) : 0;
    }

    public long getEndTime() {
        return endUptimeNs != ZERO_END ? InstantUtils.nanosToMillis(endUptimeNs) : 0;
    }

    public boolean isRunning() {
        return endUptimeNs == ZERO_END;
    }

    public boolean hasTfi() {
        return hasTfi;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ThreadInfo that = (ThreadInfo) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public int compareNames(@NotNull ThreadInfo other) {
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

    @Override
    public int compareTo(@NotNull Object other) {
        // The cast throws ClassCastException for an argument that is not a ThreadInfo.
        return compareNames((ThreadInfo) other);
    }
}
