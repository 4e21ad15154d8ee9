/*
 * Finds threads that have shown the same state, frame and nearly unchanged CPU time for at least a
 * threshold, using the session's timeline of thread-state records. The newest record supplies the
 * candidates. Older records are then walked to find where each candidate's unchanged run begins.
 * Survivors are checked against the shared FrozenThreadIgnoreList. The setters only affect later
 * calls to findFrozenThreads.
 */
package com.alvero.ae.glob;

import app.hash.IntObjectMap;

import com.alvero.InstantUtils;
import com.alvero.ae.counter.Axis;
import com.alvero.ae.counter.AxisFactory;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.protocol.generated.ThreadProfilingRecordProto;
import com.alvero.protocol.generated.ThreadStateProto;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FrozenThreadFinder {
    @NotNull
    private final FrozenThreadIgnoreList profiler;
    @NotNull
    private final ProfilingSession dump;
    private final boolean includeIgnored;
    private long thresholdMs;
    /**
     * Largest CPU time, in nanoseconds, a thread may gain between an older record and the newest
     * one and still count as unchanged. The default is one millisecond, converted through
     * InstantUtils.millisToNanos.
     */
    private long cpuToleranceNs;

    public FrozenThreadFinder(
            @NotNull ServiceComponent services,
            @NotNull ProfilingSession dump,
            boolean includeIgnored
    ) {
        this.thresholdMs = 10_000;
        this.cpuToleranceNs = InstantUtils.millisToNanos(1);
        this.profiler = services.getFrozenThreadIgnoreList();
        this.dump = dump;
        this.includeIgnored = includeIgnored;
    }

    public void setThresholdMs(long thresholdMs) {
        this.thresholdMs = thresholdMs;
    }

    public void setCpuTolerance(long cpuToleranceNs) {
        this.cpuToleranceNs = cpuToleranceNs;
    }

    @NotNull
    public List<? extends ThreadSample> findFrozenThreads() {
        Axis timeline = dump.getTimeline();
        int last = timeline.size() - 1;
        if (last < 1) {
            return List.of();
        }
        ThreadProfilingRecordProto lastRecord = (ThreadProfilingRecordProto) timeline.get(last);
        // A negative index means the timeline does not reach back a full threshold from the newest
        // record.
        int i0 = AxisFactory.findIndexAtOrBefore(timeline, lastRecord.getUptimeTs() - thresholdMs);
        if (i0 < 0) {
            return List.of();
        }
        ThreadProfilingRecordProto middleRecord = (ThreadProfilingRecordProto) timeline.get(i0);
        long dt0 = lastRecord.getUptimeTs() - middleRecord.getUptimeTs();
        // The reference gap must lie between one and two thresholds. For example, with a threshold
        // of 10,000 and the newest record at 30,000, a record at 19,000 (gap 11,000) passes, while
        // one at 5,000 (gap 25,000) returns an empty list.
        if (dt0 < thresholdMs || dt0 > 2 * thresholdMs) {
            return List.of();
        }
        IntObjectMap<Candidate> possibleFrozen = new IntObjectMap<>(lastRecord.getThreadStateCount());
        List<Candidate> frozenThreads = new ArrayList<>();
        for (ThreadStateProto ts : lastRecord.getThreadStateList()) {
            // Thread states with a frame below 1 are never candidates.
            if (ts.getFrame() < 1) {
                continue;
            }
            Candidate sample = new Candidate(ts, lastRecord.getUptimeTs());
            frozenThreads.add(sample);
            // The same Candidate object sits in both collections. The map shrinks as threads
            // change, while the list keeps every candidate, in the newest record's order, for the
            // final pass.
            possibleFrozen.put(ts.getThread(), sample);
        }
        // walk back in time while the thread keeps the same state, frame and almost no CPU usage
        for (int i = last - 1; i >= 0 && !possibleFrozen.isEmpty(); i--) {
            ThreadProfilingRecordProto record = (ThreadProfilingRecordProto) timeline.get(i);
            for (ThreadStateProto ts : record.getThreadStateList()) {
                int thread = ts.getThread();
                // A candidate that is absent from an older record is neither advanced nor removed
                // there.
                Candidate sample = possibleFrozen.get(thread);
                if (sample == null) {
                    continue;
                }
                ThreadStateProto lastTS = sample.state;
                // The comparison is always against the newest state, since sample.state is never
                // replaced, and the CPU time gained since this record must stay within
                // cpuToleranceNs.
                boolean isFrozen = lastTS.getState() == ts.getState()
                        && lastTS.getFrame() == ts.getFrame()
                        && lastTS.getThreadCpuTimeNs() - ts.getThreadCpuTimeNs() <= cpuToleranceNs;
                if (isFrozen) {
                    sample.lastChangeUptime = record.getUptimeTs();
                } else {
                    // A removed thread stays in frozenThreads with the earliest matching time
                    // already found.
                    possibleFrozen.remove(thread);
                }
            }
        }
        // Stream.toList keeps encounter order, so results follow the newest record even though the
        // checks run in parallel.
        return frozenThreads.parallelStream()
                .map(sample -> {
                    // With records at 0, 5,000, 12,000 and 20,000 and a change only at 0,
                    // lastChangeUptime ends at 5,000. That gives dt 15,000, which passes a 10,000
                    // threshold.
                    long dt = lastRecord.getUptimeTs() - sample.lastChangeUptime;
                    if (dt < thresholdMs) {
                        return null;
                    }
                    int frame = sample.state.getFrame();
                    GlobMatcher ignoredStack = profiler.findIgnoredStack(dump, frame);
                    // With includeIgnored set, a thread matching a rule is still returned,
                    // carrying that rule.
                    if (!includeIgnored && ignoredStack != null) {
                        return null;
                    }
                    ThreadInfo ti = dump.getThreadTable().get(sample.state.getThread());
                    return new com.alvero.ae.glob.ThreadSample(
                            ti,
                            frame,
                            dt,
                            ignoredStack
                    );
                })
                .filter(Objects::nonNull)
                .toList();
    }

    /**
     * Per-thread state of the backward walk: the thread's state in the newest record, and the
     * uptime of the oldest record in its unbroken matching run.
     */
    private static final class Candidate {
        @NotNull
        public ThreadStateProto state;
        public long lastChangeUptime;

        public Candidate(
                @NotNull ThreadStateProto state,
                long lastChangeUptime
        ) {
            this.state = state;
            this.lastChangeUptime = lastChangeUptime;
        }
    }
}
