/*
 * Turns a session's monitor table into per-frame wait counts and wait times. collect walks each
 * monitor record and drops those that fail the class or thread filters. It can mark the waiter
 * frame in a back-trace marker, then adds the record's count and nanoseconds to the waiter frame
 * and each ancestor. Totals are always kept, while per-thread tables keyed by waiter thread are
 * kept only when perThread is set. getSeries exposes the two series together with a combined
 * series over both.
 */
package com.alvero.monitors;

import app.hash.IntObjectMap;
import app.hash.LongArray;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.config.ClassName;
import com.alvero.snapshot.AllocationTotals;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.MonitorTable;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.marker.PooledMarker;
import com.alvero.util.LongTable;

public final class MonitorWaitProcessor {
  @NotNull
  final WaitCountSeries countSeries;

  @NotNull
  final WaitTimeSeries timeSeries;

  @NotNull
  final CombinedSeries combinedSeries;

  @Nullable
  private final ClassName threadFilter;

  @Nullable
  private final ThreadInfo selectionFilter;

  @Nullable
  private final PooledMarker backTraceSink;

  private final boolean perThread;

  public MonitorWaitProcessor(
      @Nullable ClassName threadFilter,
      @Nullable ThreadInfo selectionFilter,
      boolean perThread, @Nullable PooledMarker backTraceSink) {
    this.threadFilter = threadFilter;
    this.selectionFilter = selectionFilter;
    this.perThread = perThread;
    this.backTraceSink = backTraceSink;
    countSeries = new WaitCountSeries();
    timeSeries = new WaitTimeSeries();
    combinedSeries = new CombinedSeries(timeSeries, countSeries);
  }

  @NotNull
  public ProfilingSession collect(@NotNull ProfilingSession session) {
    ProfileData data = session.getContext();
    MonitorTable monitors = data.getMonitors();
    LongArray totalCounts = new LongArray();
    LongArray totalTimes = new LongArray();
    IntObjectMap<LongTable> threadCounts = new IntObjectMap<>();
    IntObjectMap<LongTable> threadTimes = new IntObjectMap<>();

    FrameTable frames = data.getFrameTable();
    int methodCount = data.getMethodCount();
    totalCounts.fill(0, methodCount, 0L);
    totalTimes.fill(0, methodCount, 0L);

    monitors.forEach((monitorIndex, monitor) -> {
          int frameIndex = monitor.waiterFrame;
          long ns = monitor.timeNs;
          long count = monitor.count;
          // Records with no waits, or with waiter frame 0, contribute nothing.
          if (count == 0) {
            return;
          }
          if (frameIndex == 0) {
            return;
          }
          if (threadFilter != null && !threadFilter.equals(monitor.monitorClass)) {
            return;
          }
          // Keeps only waits on monitors owned by the selected thread, and drops those where that
          // same thread is also the waiter.
          if (selectionFilter != null) {
            if (selectionFilter.id != monitor.ownerThread || selectionFilter.id == monitor.waiterThread) {
              return;
            }
          }

          if (backTraceSink != null) {
            backTraceSink.markIfInRange(frameIndex);
          }

          // Without perThread both tables stay null, and the loop below updates only the totals.
          int threadId = perThread ? monitor.waiterThread : 0;
          LongTable counts = perThread ? AllocationTotals.getOrCreateTable(threadCounts, threadId) : null;
          LongTable times = perThread ? AllocationTotals.getOrCreateTable(threadTimes, threadId) : null;
          // Charge the wait to the waiting frame and every frame above it
          while (frameIndex != -1) {
            if (perThread) {
              counts.add(frameIndex, count);
              times.add(frameIndex, ns);
            }
            totalCounts.add(frameIndex, count);
            totalTimes.add(frameIndex, ns);
            frameIndex = frames.parentFrame(frameIndex);
          }
        });
    // Each series receives the totals plus a map with one table per waiter thread; the map is
    // empty when perThread is off.
    countSeries.setValues(totalCounts, threadCounts);
    timeSeries.setValues(totalTimes, threadTimes);

    return session;
  }

  @NotNull
  public Metric[] getSeries() {
    // The combined series comes first, and a new array is built on every call.
    return new Metric[] {combinedSeries, timeSeries, countSeries};
  }
}
