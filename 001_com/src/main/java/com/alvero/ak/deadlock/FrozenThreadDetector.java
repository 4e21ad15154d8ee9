/*
 * Picks the threads that look frozen over the latest window of thread-profiling records: present
 * in every record, stuck on one frame, using little CPU time and not filtered out.
 * findFrozenThreads selects the record range, builds one StateHistory per thread id across it,
 * then applies the filters, with isInteresting handling the frame and thread-name rules. The
 * window and CPU limit default to 10000 and DateUtils.toNanos(1), and the setters change them for
 * later calls.
 */
package com.alvero.ak.deadlock;

import com.alvero.counters.CounterFunctions;
import com.alvero.counters.RecordList;
import com.alvero.graph.FrameTable;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.SystemThreads;
import com.alvero.graph.ThreadRecord;
import com.alvero.ui.FrameFilter;
import com.alvero.util2.DateUtils;
import com.alvero.protocol.generated.ThreadProfilingRecordProto;
import com.alvero.protocol.generated.ThreadStateProto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class FrozenThreadDetector {
    private final @NotNull ProfilingContext profilingContext;
    /**
     * Compared against differences of the records' getUptimeTs values.
     */
    private long windowMs;
    /**
     * Maximum growth of thread CPU time across the range for a thread to still count as frozen.
     */
    private long cpuTimeLimitNs;

    public FrozenThreadDetector(@NotNull ProfilingContext profilingContext) {
        if (profilingContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        windowMs = 10000;
        cpuTimeLimitNs = DateUtils.toNanos(1);
        this.profilingContext = profilingContext;
    }

    public void setWindowMs(long windowMs) {
        this.windowMs = windowMs;
    }

    public void setCpuTimeLimitNs(long cpuTimeLimitNs) {
        this.cpuTimeLimitNs = cpuTimeLimitNs;
    }

    public List<FrozenThread> findFrozenThreads() {
        final RecordList records = profilingContext.getThreadProfilingRecords();
        // At least two records are needed to form a window.
        if (records.getCount() < 2) {
            return List.of();
        }
        int lastRecord = records.getCount() - 1;

        final ThreadProfilingRecordProto end = (ThreadProfilingRecordProto) records.get(lastRecord);
        // Example with the default 10000: a last record at uptime 50000 gives beginTs 40000, and
        // the floor index locates the start record for that time; a negative index yields no
        // result.
        long beginTs = end.getUptimeTs() - windowMs;
        int idx = CounterFunctions.findFloorIndex(records, beginTs);
        if (idx < 0) {
            return List.of();
        }

        final ThreadProfilingRecordProto first = (ThreadProfilingRecordProto) records.get(idx);
        // The range must span between windowMs and twice windowMs, inclusive; with 10000, spans of
        // 9000 or 20001 return nothing, while 12000 is used.
        if (end.getUptimeTs() - first.getUptimeTs() < windowMs || end.getUptimeTs() - first.getUptimeTs() > windowMs * 2) {
            return List.of();
        }

        final Map<Integer, StateHistory> states = new HashMap<>(first.getThreadStateCount());

        for (int recordIdx = idx; recordIdx <= lastRecord; ++recordIdx) {
            final ThreadProfilingRecordProto prr = (ThreadProfilingRecordProto) records.get(recordIdx);
            for (ThreadStateProto tspr : prr.getThreadStateList()) {
                // A thread id's first sighting fixes firstState. frameChanged stays true once set,
                // and a first frame below 1 counts as changed, so such threads are never reported.
                final StateHistory sh = states.computeIfAbsent(tspr.getThread(), threadId -> new StateHistory(tspr));
                sh.latestState = tspr;
                ++sh.sampleCount;
                final boolean fc = sh.frameChanged;
                sh.frameChanged = fc
                        || sh.firstState.getFrame() < 1
                        || sh.firstState.getFrame() != sh.latestState.getFrame();
            }
        }

        // A thread missing from any record in the range ends with a smaller sampleCount. Example:
        // idx 5 and lastRecord 9 give 5 records.
        final int nRecords = lastRecord - idx + 1;

        ArrayList<FrozenThread> list = new ArrayList<>();

        for (StateHistory sh : states.values()) {
            ThreadRecord thread = (ThreadRecord) profilingContext.getThreads().getRecord(sh.firstState.getThread());
            if (sh.sampleCount != nRecords) {
                continue;
            }
            if (sh.frameChanged) {
                continue;
            }
            // CPU time growth above the limit means the thread is working on that frame rather
            // than stuck.
            if (sh.latestState.getThreadCpuTimeNs() - sh.firstState.getThreadCpuTimeNs() > cpuTimeLimitNs) {
                continue;
            }
            if (!isInteresting(thread, sh.latestState.getFrame())) {
                continue;
            }
            // The reported duration is the actual span of the range, not windowMs.
            list.add(new FrozenThread(thread, sh.firstState.getFrame(), end.getUptimeTs() - first.getUptimeTs()));
        }
        return list;
    }

    private boolean isInteresting(@NotNull ThreadRecord thread, int frame) {
        if (thread == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // a thread stuck inside a static initializer is always reported
        FrameTable frameTable = profilingContext.getMarkers();
        // Walks from the frame up through parentFrameOf until a frame id of 0 or below.
        for (int parent = frame; parent > 0; parent = frameTable.parentFrameOf(parent)) {
            if ("<clinit>".equals(profilingContext.getFrameInfo(parent).getName())) {
                return true;
            }
        }

        // Without a static initializer on the stack, system threads by name and frames excluded by
        // FrameFilter are left out.
        if (SystemThreads.isSystemThread(thread.getName())) {
            return false;
        }

        if (FrameFilter.getInstance().isExcluded(profilingContext, frame)) {
            return false;
        }

        return true;
    }

    /**
     * Mutable per-thread accumulator over the record range: first and latest states, number of
     * records the thread appeared in, and whether its frame ever differed.
     */
    private static final class StateHistory {
        public final @NotNull ThreadStateProto firstState;
        public @NotNull ThreadStateProto latestState;
        public int sampleCount;
        public boolean frameChanged;

        public StateHistory(@NotNull ThreadStateProto prr) {
            if (prr == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            this.firstState = prr;
            latestState = firstState;
        }

    }
}
