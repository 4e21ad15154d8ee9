/*
 * Aggregates jdk.JavaMonitorEnter and jdk.JavaMonitorWait events into totals per key, and writes
 * them to the session's monitor table when processing finishes. Each accepted event adds its
 * duration and a count of one to the stats for its key: thread, previous owner, monitor class and
 * frame. While events arrive, the collector also tracks a profiling window that starts at the
 * first accepted event and ends at the end of the latest accepted one. finish writes the window,
 * one record per key, and the monitor mode.
 */
package com.alvero.jfr.events;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.MonitorTable;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.support.Utils;
import com.alvero.protocol.generated.MonitorProfilingMode;
import com.alvero.protocol.generated.MonitorTableProto;
import com.alvero.protocol.generated.ProfilingModeTableProto;

import java.util.HashMap;
import java.util.Map;

import org.openjdk.jmc.common.IMCThread;
import org.openjdk.jmc.common.IMCType;
import org.openjdk.jmc.common.unit.IQuantity;
import org.openjdk.jmc.common.unit.UnitLookup;
import org.openjdk.jmc.flightrecorder.JfrAttributes;
import org.openjdk.jmc.flightrecorder.jdk.JdkAttributes;

final class MonitorEventCollector implements EventHandler
{
    @NotNull
    private final ProfilingSession session;
    @NotNull
    private final EventProcessor output;
    /**
     * Summed in onEvent and read only in finish. A HashMap gives no defined order, so record
     * indices in the table follow its iteration order.
     */
    @NotNull
    private final HashMap<MonitorKey, MonitorStats> monitorStats = new HashMap<>();
    @Nullable
    private IQuantity profilingStart;
    @Nullable
    private IQuantity profilingEnd;

    public MonitorEventCollector(
            @NotNull ProfilingSession session,
            @NotNull EventProcessor output)
    {
        this.session = session;
        this.output = output;
    }

    @Override
    public void finish()
    {
        // Both bounds are set together on the first accepted event. If no event was accepted, no
        // proto, records or mode are written.
        if (profilingStart == null || profilingEnd == null) return;
        MonitorTable monitorTable = session.getGcTable();

        monitorTable.setProto(MonitorTableProto.newBuilder()
                .setMonitorProfilingStartNs(profilingStart.clampedLongValueIn(UnitLookup.NANOSECOND))
                .setMonitorProfilingEndNs(profilingEnd.clampedLongValueIn(UnitLookup.NANOSECOND))
                .build());

        int i = 0;
        for (Map.Entry<MonitorKey, MonitorStats> entry :  monitorStats.entrySet()) {
            MonitorKey key = entry.getKey();
            MonitorStats value = entry.getValue();

            // Record indices run from 0 in iteration order. The monitor class name is interned
            // here, once per key, rather than once per event.
            monitorTable.addRecord(i++, key.threadId, key.frame, key.previousOwnerId, session.internString(key.monitorClass),
                                      value.totalNanos, value.myCount);

        }

        MonitorProfilingMode monitorMode = session.getGcTable().hasRecords()
                ? MonitorProfilingMode.MONITOR_MODE_ON
                : MonitorProfilingMode.MONITOR_MODE_OFF;
        output.updateModeTable(ProfilingModeTableProto.newBuilder()
                .setMonitorMode(monitorMode));
    }

    @Override
    public void onEvent(@NotNull JfrEvent event)
    {
        final String eventType = event.getType().getIdentifier();
        // The two event types are compared by exact identifier, and every other type is dropped
        // before any attribute is read.
        if (!eventType.equals("jdk.JavaMonitorEnter") &&
            !eventType.equals("jdk.JavaMonitorWait"))
            return;

        final int eventThread = event.getThread();
        final IMCType monitorClass = event.getValue(JdkAttributes.MONITOR_CLASS);
        final IQuantity duration = event.getValue(JfrAttributes.DURATION);
        // An event with no thread index (0), no monitor class or no duration is skipped entirely
        // and does not move the profiling window.
        if (eventThread == 0 || monitorClass == null || duration == null)
            return;

        // Frame 0 is also treated as missing, and the event is ignored.
        int frame = event.getFrame();
        if (frame == 0)
        {
            return;
        }

        IMCThread previousOwner = null;
        if (eventType.equals("jdk.JavaMonitorEnter"))
            previousOwner = event.getValue(JdkAttributes.MONITOR_PREVIOUS_OWNER);

        int previousOwnerIndex;
        // A previous owner is read only for enter events. Waits, and enters without an owner, use
        // the waiting thread's own index as the owner, so the key field is never 0 for that
        // reason.
        if (previousOwner != null)
            previousOwnerIndex = output.getThreadMapper().getThreadIndex(previousOwner);
        else
            previousOwnerIndex = eventThread;

        final MonitorKey key = new MonitorKey(eventThread, previousOwnerIndex, monitorClass.getFullName(), frame);
        // For example, two enter events from thread 3, owner 5, class java.lang.Object and frame
        // 12, lasting 3 ms and 5 ms, end as totalNanos 8000000 and myCount 2.
        MonitorStats record = monitorStats.computeIfAbsent(key, k -> new MonitorStats());
        record.totalNanos += duration.clampedLongValueIn(UnitLookup.NANOSECOND);
        record.myCount ++;

        IQuantity uptime = session.getCounters().getUptime(event);
        if (profilingStart == null) profilingStart = uptime;
        // The end is overwritten by each event in processing order, not taken as a maximum, so it
        // is the end of the last accepted event processed.
        profilingEnd = uptime.add(duration);
    }

    private static class MonitorStats
    {
        long totalNanos;
        long myCount;

    }

    private static class MonitorKey
    {
        public final int threadId;
        public final int previousOwnerId;
        @NotNull
        public final String monitorClass;
        public final int frame;

        public MonitorKey(int threadId, int previousOwnerId, @NotNull String monitorClass, int frame)
        {
            this.threadId = threadId;
            this.previousOwnerId = previousOwnerId;
            this.monitorClass = monitorClass;
            this.frame = frame;
        }

        @Override
        public boolean equals(Object o)
        {
            if(this == o)
                return true;
            if(o == null || getClass() != o.getClass())
                return false;
            MonitorKey record = (MonitorKey)o;
            return threadId == record.threadId
                && previousOwnerId == record.previousOwnerId
                && frame == record.frame
                && monitorClass.equals(record.monitorClass);
        }

        @Override
        public int hashCode()
        {
            // The hash uses the same four fields that equals compares.
            return Utils.hashOfQuad(threadId, previousOwnerId, monitorClass.hashCode(), frame);
        }
    }
}
