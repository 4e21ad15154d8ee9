package com.alvero.jfr.events;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import org.openjdk.jmc.common.unit.IQuantity;
import org.openjdk.jmc.common.unit.UnitLookup;
import org.openjdk.jmc.flightrecorder.JfrAttributes;

/**
 * Turns thread events into per-bucket thread state records, one bucket per SAMPLE_RATE_MS of
 * uptime. In a bucket a thread takes the wait state (blocked, waiting, sleeping, parked) it spent
 * the most time in when its waits fill half the bucket or it was not sampled running, else
 * runnable. As the live agent lists every thread in each record, a thread is in each bucket from
 * its first event to its end; a bucket without an event of it gives it the unknown state.
 */
final class ThreadStateCollector implements EventHandler
{
    private final static int SAMPLE_RATE_MS = SystemProperties.getInt("yk.jfr.thread.sample.rate.ms", 1000);
    private static final ThreadState[] WAIT_STATES = {ThreadState.BLOCKED, ThreadState.WAITING, ThreadState.SLEEPING, ThreadState.PARKED};

    @NotNull
    private final ProfilingSession session;
    @NotNull
    private final EventProcessor output;
    private final long startTimeMs;

    /** Bucket index to the bucket, in uptime order. */
    @NotNull
    private final TreeMap<Integer, Bucket> buckets = new TreeMap<>();
    /** Thread index to the uptime (ms) of its first event and of its end (-1 while it runs). */
    @NotNull
    private final HashMap<Integer, long[]> lifetimes = new HashMap<>();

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
        if (buckets.isEmpty()) {
            return;
        }
        final int lastBucket = buckets.lastKey();
        lifetimes.forEach((thread, life) -> {
            final int end = life[1] >= 0 ? (int) (life[1] / SAMPLE_RATE_MS) : lastBucket;
            for (int index = (int) (life[0] / SAMPLE_RATE_MS); index <= end; index++) {
                getOrCreateBucket(index, (long) index * SAMPLE_RATE_MS).stateOf(thread);
            }
        });

        final List<ThreadProfilingRecordProto.Builder> records = new ArrayList<>();
        for (Bucket bucket : buckets.values()) {
            final ThreadProfilingRecordProto.Builder record = ThreadProfilingRecordProto.newBuilder();
            // The bucket keeps the uptime of the first event that created it, not the bucket
            // boundary.
            record.setUptimeTs(bucket.uptime);
            record.setAbsTs(this.startTimeMs + bucket.uptime);
            bucket.threads.forEach((thread, times) -> {
                ThreadState state = ThreadState.UNKNOWN;
                long waited = 0;
                for (ThreadState wait : WAIT_STATES) {
                    if (times.millis[wait.ordinal()] > waited) {
                        state = wait;
                        waited = times.millis[wait.ordinal()];
                    }
                }
                if (times.millis[ThreadState.RUNNABLE.ordinal()] > 0 && waited * 2 < SAMPLE_RATE_MS) state = ThreadState.RUNNABLE;
                record.addThreadStateBuilder()
                        .setThread(thread)
                        .setFrame(times.frames[state.ordinal()])
                        .setState(ThreadState.toJvmState(state));
            });
            records.add(record);
        }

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
    private Bucket getOrCreateBucket(int index, long uptime) {
        return buckets.computeIfAbsent(index, key -> new Bucket(uptime));
    }

    @Override
    public void onEvent(@NotNull JfrEvent event)
    {
        final int eventThread = event.getThread();
        if (eventThread == 0)
            return;

        final long uptime = session.getCounters().getUptimeMs(event);
        final long[] life = lifetimes.computeIfAbsent(eventThread, thread -> new long[] {uptime, -1});
        final String eventType = event.getType().getIdentifier();
        // A thread end event only stamps the end uptime on an existing ThreadInfo and adds no
        // state.
        if (eventType.equals("jdk.ThreadEnd")) {
            life[1] = uptime;
            final ThreadInfo threadInfo =
                    this.session.getThreadTable().getRecord(event.getThread());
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

        final IQuantity duration = event.getValue(JfrAttributes.DURATION);
        // A sample marks its bucket; a wait adds the part of its duration that falls in each
        // bucket, e.g. uptime 2500 with 2300 ms gives 500, 1000 and 800 ms to buckets 2, 3 and 4.
        final long endUptime = uptime + (state == ThreadState.RUNNABLE || duration == null ? 0 : duration.clampedLongValueIn(UnitLookup.MILLISECOND));
        final int lastIndex = (int) (Math.max(uptime, endUptime - 1) / SAMPLE_RATE_MS);
        for (int index = (int) (uptime / SAMPLE_RATE_MS); index <= lastIndex; index++) {
            final long from = Math.max(uptime, (long) index * SAMPLE_RATE_MS);
            final StateTimes times = getOrCreateBucket(index, from).stateOf(eventThread);
            times.millis[state.ordinal()] += Math.max(1, Math.min(endUptime, (long) (index + 1) * SAMPLE_RATE_MS) - from);
            if (times.frames[state.ordinal()] == 0) times.frames[state.ordinal()] = event.getFrame();
        }
    }

    /** The threads of one bucket, in the order first seen, and the uptime of its first event. */
    private static final class Bucket {
        final long uptime;
        @NotNull
        final LinkedHashMap<Integer, StateTimes> threads = new LinkedHashMap<>();

        Bucket(long uptime) {
            this.uptime = uptime;
        }

        @NotNull
        StateTimes stateOf(int thread) {
            return threads.computeIfAbsent(thread, key -> new StateTimes());
        }
    }

    /** A thread's time (ms) in each state within a bucket (a sample counts 1), with the frame of the first event of each. */
    private static final class StateTimes {
        final long[] millis = new long[ThreadState.values().length];
        final int[] frames = new int[ThreadState.values().length];
    }
}
