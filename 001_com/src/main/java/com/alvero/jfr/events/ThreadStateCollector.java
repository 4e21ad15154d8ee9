package com.alvero.jfr.events;

import app.hash.IntObjectMap;

import com.alvero.annotations.NotNull;
import com.alvero.ae.statistics.ThreadState;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.snapshot.ThreadProfilingTable;
import com.alvero.support.SystemProperties;
import com.alvero.protocol.generated.ProfilingModeTableProto;
import com.alvero.protocol.generated.ThreadProfilingMode;
import com.alvero.protocol.generated.ThreadProfilingRecordProto;
import com.alvero.protocol.generated.ThreadProfilingTableProto;
import com.alvero.protocol.generated.ThreadStateProto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.openjdk.jmc.common.unit.IQuantity;
import org.openjdk.jmc.common.unit.UnitLookup;
import org.openjdk.jmc.flightrecorder.JfrAttributes;

/**
 * Turns thread events into per-bucket thread state records, one bucket per SAMPLE_RATE_MS of
 * uptime, keeping the highest-priority state for each thread in each bucket.
 */
final class ThreadStateCollector implements EventHandler
{
    private final static int SAMPLE_RATE_MS = SystemProperties.getInt("yk.jfr.thread.sample.rate.ms", 1000);

    @NotNull
    private final ProfilingSession session;
    @NotNull
    private final EventProcessor output;
    private final long startTimeMs;

    @NotNull
    private final IntObjectMap<ThreadProfilingRecordProto.Builder> recordsByIndex = new IntObjectMap<>();

    public ThreadStateCollector(@NotNull ProfilingSession session, @NotNull EventProcessor output)
    {
        this.session = session;
        this.output = output;
        this.startTimeMs = session.getCounters().getVmStartTimeMs();
    }

    @Override
    public void finish()
    {
        // With no collected states, neither the profiling table nor the thread mode is written.
        if (this.recordsByIndex.isEmpty()) {
            return;
        }

        final List<ThreadProfilingRecordProto.Builder> records = new ArrayList<>();
        // Bucket keys are sorted so records are written in uptime order; empty buckets between
        // them are not filled in.
        Arrays.stream(this.recordsByIndex.keys())
                .sorted()
                .forEach(key -> records.add(this.recordsByIndex.get(key)));

        final ThreadProfilingTable table = session.getContext().getThreadProfilingTable();

        final ThreadProfilingTableProto.Builder profilingBuilder =
                ThreadProfilingTableProto.newBuilder();

        profilingBuilder
                .setStartIndex(0)
                .setEndIndex(records.size())
                .setCapacity(records.size());

        table.setProto(profilingBuilder.build());

        for (int i = 0; i < records.size(); i++) {
            table.setRecordMarked(i, records.get(i));
        }

        output.updateModeTable(ProfilingModeTableProto.newBuilder()
                    .setThreadMode(ThreadProfilingMode.THREAD_MODE_FULL));
    }

    @NotNull
    private ThreadProfilingRecordProto.Builder getOrCreateRecord(long uptime) {
        // The bucket comes from uptime in ms divided by the rate, e.g. 2500 ms at 1000 ms falls in
        // bucket 2.
        final int index = (int) (uptime / SAMPLE_RATE_MS);
        ThreadProfilingRecordProto.Builder record = this.recordsByIndex.get(index);
        if (record == null) {
            record = ThreadProfilingRecordProto.newBuilder();
            // The bucket keeps the uptime of the first event that created it, not the bucket
            // boundary.
            record.setUptimeTs(uptime);
            record.setAbsTs(this.startTimeMs + uptime);
            this.recordsByIndex.put(index, record);
        }
        return record;
    }

    @Override
    public void onEvent(@NotNull JfrEvent event)
    {
        final int eventThread = event.getThread();
        if (eventThread == 0)
            return;

        final String eventType = event.getType().getIdentifier();
        // A thread end event only stamps the end uptime on an existing ThreadInfo and adds no
        // state.
        if (eventType.equals("jdk.ThreadEnd")) {
            final ThreadInfo threadInfo =
                    (ThreadInfo) this.session.getAgentTable().getRecord(event.getThread());
            if (threadInfo != null) {
                final long nanoseconds = this.session.getCounters()
                        .getUptime(event)
                        .clampedLongValueIn(UnitLookup.NANOSECOND);
                threadInfo.endUptimeNs = nanoseconds;
            }
            return;
        }

        final ThreadState state;
        switch (eventType) {
            case "jdk.ThreadPark":
                state = ThreadState.PARKED;
                break;
            case "jdk.JavaMonitorEnter":
                state = ThreadState.BLOCKED;
                break;
            case "jdk.JavaMonitorWait":
                state = ThreadState.WAITING;
                break;
            case "jdk.ThreadSleep":
                state = ThreadState.SLEEPING;
                break;
            case "jdk.ExecutionSample":
            case "jdk.NativeMethodSample":
                state = ThreadState.RUNNABLE;
                break;
            default:
                state = null;
        }

        if (state == null) {
            return;
        }

        // 计算在哪些分块中应用此状态
        final long uptime = session.getCounters().getUptimeMs(event);
        final IQuantity duration = event.getValue(JfrAttributes.DURATION);
        // Events without a duration, such as samples, count as one bucket length.
        final long durationMs = duration != null ? duration.clampedLongValueIn(UnitLookup.MILLISECOND) : SAMPLE_RATE_MS;
        // Every event covers at least one bucket, e.g. uptime 2500 and duration 2300 fill t =
        // 2500, 3500 and 4500, which are buckets 2, 3 and 4.
        final long endUptime = uptime + Math.max(SAMPLE_RATE_MS, durationMs);

        for (long t = uptime; t < endUptime; t += SAMPLE_RATE_MS) {
            final ThreadProfilingRecordProto.Builder record = this.getOrCreateRecord(t);
            int i;
            for (i = 0; i < record.getThreadStateBuilderList().size(); i++) {
                final ThreadStateProto.Builder s = record.getThreadStateBuilderList().get(i);
                if (s.getThread() != eventThread) {
                    continue;
                }

                // 查看我们是否有更多细节的状态
                final ThreadState previousState = ThreadState.fromJvmState(s.getState());
                final int priority = getStatePriority(previousState);
                // Replaces an existing state only when the new one ranks strictly higher, so on
                // equal rank the first frame seen is kept.
                if (getStatePriority(state) > priority) {
                    s.setFrame(event.getFrame());
                    s.setState(ThreadState.toJvmState(state));
                }
                break;
            }

            // Reaching the end of the list without a break means the thread has no entry yet in
            // this bucket.
            if (i >= record.getThreadStateBuilderList().size()) {
                record.addThreadStateBuilder()
                        .setThread(event.getThread())
                        .setFrame(event.getFrame())
                        .setState(ThreadState.toJvmState(state));
            }
        }
    }

    /**
     * Higher means more informative: running beats blocked, which beats waiting, then sleeping,
     * then parked.
     */
    private static int getStatePriority(@NotNull ThreadState threadState) {
        switch (threadState) {
            case RUNNABLE: return 5;
            case BLOCKED:  return 4;
            case WAITING:  return 3;
            case SLEEPING: return 2;
            case PARKED:   return 1;
            default:       return 0;
        }
    }
}
