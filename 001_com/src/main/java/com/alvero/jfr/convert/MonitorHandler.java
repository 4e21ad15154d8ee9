/*
 * Aggregates jdk.JavaMonitorEnter and jdk.JavaMonitorWait events into totals keyed by thread,
 * previous owner, monitor class and stack. onEvent sums durations and counts per key and tracks a
 * profiling window that runs from the first accepted event's time to the end of the last accepted
 * event. finish writes that window and one MonitorRecord per key into the context's monitor table.
 * The window start is correct only because JfrConverter delivers events sorted by start time.
 */
package com.alvero.jfr.convert;

import com.alvero.graph.MonitorRecord;
import com.alvero.graph.MonitorTable;
import com.alvero.graph.ProfilingContext;
import com.alvero.protocol.generated.MonitorTableProto;
import com.alvero.util2.MathUtils;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.openjdk.jmc.common.IMCThread;
import org.openjdk.jmc.common.IMCType;
import org.openjdk.jmc.common.unit.IQuantity;
import org.openjdk.jmc.common.unit.UnitLookup;
import org.openjdk.jmc.flightrecorder.JfrAttributes;
import org.openjdk.jmc.flightrecorder.jdk.JdkAttributes;

final class MonitorHandler implements EventSink {

  @NotNull
  private final ProfilingContext context;
  @NotNull
  private final RecordingSession session;
  @NotNull
  private final HashMap<MonitorKey, MonitorStats> stats = new HashMap<>();
  private @Nullable IQuantity profilingStart;
  private @Nullable IQuantity profilingEnd;

  public MonitorHandler(@NotNull ProfilingContext context, @NotNull RecordingSession session) {
    super();
    this.context = context;
    this.session = session;
  }

  @Override
  public void finish() {
    // If no event was accepted, the monitor table is left untouched.
    if (profilingStart == null || profilingEnd == null) return;
    MonitorTable table = context.getMonitorTable();
    table.load(MonitorTableProto.newBuilder()
                             .setMonitorProfilingStartNs(profilingStart.clampedLongValueIn(UnitLookup.NANOSECOND))
                             .setMonitorProfilingEndNs(profilingEnd.clampedLongValueIn(UnitLookup.NANOSECOND))
                             .build());
    // Record indices run from 0 in HashMap iteration order, not in event order.
    int index = 0;
    for (Map.Entry<MonitorKey, MonitorStats> entry : stats.entrySet()) {
      MonitorKey key = entry.getKey();
      MonitorStats value = entry.getValue();
      MonitorRecord r = new MonitorRecord(
          key.threadId,
          key.stackId,
          key.previousOwnerId,
          context.stringId(key.monitorClass),
          value.totalNanos,
          value.myCount);
      table.addRecord(index++, r);
    }
  }

  @Override
  public void onEvent(@NotNull JfrEvent event) {
    String typeId = event.getType().getIdentifier();
    if (!typeId.equals("jdk.JavaMonitorEnter") && !typeId.equals("jdk.JavaMonitorWait")) return;
    IMCThread thread = event.getThread();
    IMCType monitorClass = event.getAttributeValue(JdkAttributes.MONITOR_CLASS);
    IQuantity duration = event.getAttributeValue(JfrAttributes.DURATION);
    // Events missing a thread, class or duration are skipped and do not extend the window.
    if (thread == null || monitorClass == null || duration == null) return;
    int stackId = session.getStackTraceEncoder().encode(event);
    // An encoder result of 0 drops the event.
    if (stackId == 0) return;
    int threadId = session.getThreadTable().getThreadIndex(thread);
    // Only enter events carry a previous owner; for waits, or when no owner is recorded, the
    // thread's own index is used, e.g. thread 3 waiting gives previous owner 3.
    IMCThread prevOwner = typeId.equals("jdk.JavaMonitorEnter") ?
                          event.getAttributeValue(JdkAttributes.MONITOR_PREVIOUS_OWNER) :
                          null;
    int prevOwnerId = prevOwner != null ? session.getThreadTable().getThreadIndex(prevOwner) : threadId;
    MonitorKey key = new MonitorKey(threadId, prevOwnerId, monitorClass.getFullName(), stackId);
    MonitorStats monitorStats = stats.computeIfAbsent(key, ignored -> new MonitorStats());
    // The duration is clamped to a long before adding, so each single duration stays within range.
    monitorStats.totalNanos += duration.clampedLongValueIn(UnitLookup.NANOSECOND);
    ++monitorStats.myCount;

    IQuantity time = session.eventTime(event);
    // The start is fixed by the first accepted event, while the end is overwritten by every
    // accepted event.
    if (profilingStart == null) profilingStart = time;
    profilingEnd = time.add(duration);
  }

  /**
   * A mutable accumulator updated in place through computeIfAbsent.
   */
  private static class MonitorStats {

    long totalNanos, myCount;
  }

  /**
   * Equality and hash cover all four fields, so identical waits on different stacks stay separate
   * records.
   */
  private static class MonitorKey {

    public final int threadId, previousOwnerId, stackId;
    @NotNull
    public final String monitorClass;

    public MonitorKey(int threadId, int previousOwnerId, @NotNull String monitorClass, int stackId) {
      this.threadId = threadId;
      this.previousOwnerId = previousOwnerId;
      this.monitorClass = monitorClass;
      this.stackId = stackId;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      MonitorKey that = (MonitorKey) o;
      return threadId == that.threadId &&
             previousOwnerId == that.previousOwnerId &&
             stackId == that.stackId &&
             monitorClass.equals(that.monitorClass);
    }

    @Override
    public int hashCode() {
      return MathUtils.hash(threadId, previousOwnerId, monitorClass.hashCode(), stackId);
    }
  }
}
