/*
 * Holds one thread's samples from a profiling snapshot, in the order they were added, with a
 * sample count per thread state. CPU figures come from the cumulative CPU times of consecutive
 * samples, and durations from the timestamps of the profiling records the samples refer to.
 * refreshVisibility, run after the row filter is set, marks each sample and decides whether the
 * row shows at all.
 */
package com.alvero.ak.threadfilter;

import com.alvero.graph.ProfilingContext;
import com.alvero.graph.ThreadProfilingTable;
import com.alvero.graph.ThreadRecord;
import com.alvero.ak.allocation.ThreadState;
import com.alvero.ak.allocation.TimelineDrawing;
import com.alvero.chart.TimeRange;

import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class ThreadRow2 {
    @NotNull
    private final HotSpotsPresenter presenter;
    @NotNull
    private final ProfilingContext profile;

    @NotNull
    private final ThreadRecord threadInfo;
    @NotNull
    private TimeRange settings = TimeRange.empty();

    @NotNull
    private final ArrayList<ThreadRow> samples = new ArrayList<>(64);
    /**
     * The constructor fills one counter per state; addSample increments the counter at the sample
     * state's ordinal, and refreshVisibility reorders the array by count.
     */
    @NotNull
    private final StateCount[] stateTotals = new StateCount[ThreadState.values().length];

    @NotNull
    private RowFilter rowFilter = RowFilter.ALL;
    /**
     * Stays false until refreshVisibility finds at least one visible sample.
     */
    private boolean visible;

    public ThreadRow2(@NotNull HotSpotsPresenter presenter,
                      @NotNull ProfilingContext profile,
                      @NotNull ThreadRecord threadInfo) {
        this.presenter = presenter;
        this.profile = profile;
        this.threadInfo = threadInfo;

        for (ThreadState state : ThreadState.values()) {
            stateTotals[state.ordinal()] = new StateCount(state);
        }
    }

    public @NotNull HotSpotsPresenter getPresenter() {
        return presenter;
    }

    public @NotNull ProfilingContext getProfile() {
        return profile;
    }

    public @NotNull ThreadProfilingTable getProfileRecords() {
        return profile.getProfilingTable();
    }

    public @NotNull ThreadRecord getThreadInfo() {
        return threadInfo;
    }

    public @NotNull StateCount[] getStateTotals() {
        return stateTotals;
    }

    public long getSampleTime(int row) {
        // Timestamp of the profiling record this sample refers to.
        return getProfileRecords().getUptimeTimestamp(getSampleIndex(row));
    }

    public @NotNull TimeRange getSettings() {
        return settings;
    }

    public void setSettings(@NotNull TimeRange settings) {
        this.settings = settings;
    }

    public long getThreadCpuTimeNs() {
        // CPU time is cumulative, so last minus first gives the total; e.g. 100 ns then 350 ns
        // gives 250. Fewer than two samples give 0.
        int rowsCount = getSampleCount();
        if (rowsCount < 2) {
            return 0;
        }

        long startTime = getSample(0).getThreadState().getThreadCpuTimeNs();
        return getSample(rowsCount - 1).getThreadState().getThreadCpuTimeNs() - startTime;
    }

    public int getSampleCount() {
        return samples.size();
    }

    public @NotNull ThreadRow getSample(int row) {
        return samples.get(row);
    }

    /**
     * Linear scan; returns the position of the first visible sample with this id, or -1.
     */
    public int indexOfVisible(int sampleId) {
        for (int i = 0, count = samples.size(); i < count; i++) {
            ThreadRow row = samples.get(i);
            if (row.isVisible() && row.getThreadId() == sampleId) {
                return i;
            }
        }

        return -1;
    }

    public boolean isVisible() {
        return visible;
    }

    public void addSample(@NotNull ThreadRow row) {
        samples.add(row);
        stateTotals[row.getState2().ordinal()].count++;
    }

    public void setRowFilter(@NotNull RowFilter rowFilter) {
        this.rowFilter = rowFilter;
    }

    public void refreshVisibility() {
        int totalCount = getSampleCount();
        for (int i = 0; i < totalCount; i++) {
            ThreadRow row = getSample(i);

            long cpuDeltaNs = getCpuDelta(i);

            // A sample with zero CPU delta is highlighted; the first sample always has a delta of
            // 0.
            row.setHighlighted(cpuDeltaNs == 0);
            // Pinned when TimelineDrawing.isAboveRatioMicros judges the CPU delta against the
            // sample's duration.
            row.setPinned(TimelineDrawing.isAboveRatioMicros(cpuDeltaNs, getSampleDuration(i)));
        }

        RowFilter rowFilter = this.rowFilter;
        int visibleCount = 0;
        for (int i = 0; i < totalCount; i++) {
            // The row filter decides per sample; the row becomes visible if any sample passes.
            boolean filter = rowFilter.test(this, i);
            getSample(i).setVisible(filter);
            if (filter) {
                visibleCount++;
            }
        }

        visible = visibleCount > 0;
        // Largest count first.
        Arrays.sort(stateTotals, (left, right) -> right.count - left.count);
    }

    public @NotNull ArrayList<ThreadRow> getSamples() {
        return samples;
    }

    public long getSampleDuration(int sampleRow) {
        int sample = getSample(sampleRow).getThreadId();
        ThreadProfilingTable profileRecords = getProfileRecords();
        // The record at index 0 or below has no predecessor, so a fixed 1000 is used.
        if (sample <= 0) {
            return 1000;
        }
        // Gap to the previous profiling record, not to this thread's previous sample; e.g.
        // timestamps 5000 and 6000 give 1000.
        return profileRecords.getUptimeTimestamp(sample) - profileRecords.getUptimeTimestamp(sample - 1);
    }

    public long getCpuDelta(int sampleRow) {
        // The first sample has no predecessor, so its delta is 0.
        if (sampleRow == 0) {
            return 0;
        }

        long prevCpu = getSample(sampleRow - 1).getThreadState().getThreadCpuTimeNs();
        long cpuDeltaNs = getSample(sampleRow).getThreadState().getThreadCpuTimeNs() - prevCpu;

        // Negative deltas clamp to 0; e.g. 300 then 250 gives 0.
        return cpuDeltaNs > 0 ? cpuDeltaNs : 0;
    }

    public int getSampleIndex(int sampleRow) {
        // This value is used as a record index into the profiling table.
        return samples.get(sampleRow).getThreadId();
    }
}
