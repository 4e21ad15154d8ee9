/*
 * Holds one thread's samples from a profiling session and derives per-sample and whole-thread
 * figures from them for one timeline row. Samples are appended with addSample, which also bumps a
 * per-state count in the segment array. updateVisibility then marks each sample selected by
 * comparing its CPU-time delta with its duration, applies the current filter to set each sample's
 * visibility, records whether any sample stayed visible, and sorts the segments by count. An index
 * x addresses this model's sample list, while each sample's own index addresses the session's time
 * table; several methods translate from the first to the second. The one-line methods at the end
 * are alternate names for the same lookups.
 */
package com.alvero.ae.timeline;

import com.alvero.annotations.NotNull;
import com.alvero.ae.chart.Range;
import com.alvero.ae.statistics.SelectionPainter;
import com.alvero.ae.statistics.ThreadState;
import com.alvero.InstantUtils;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.snapshot.ThreadProfilingTable;

import java.util.ArrayList;
import java.util.Arrays;

public final class TimelineModel {
    @NotNull
    private final HotSpotController profile;
    @NotNull
    private final ProfilingSession threadData;
    @NotNull
    private final ThreadInfo thread;
    @NotNull
    private Range viewport = Range.getDefault();
    @NotNull
    private final ArrayList<SampleTrack> samples = new ArrayList<>(64);
    @NotNull
    private final TimelineSegment[] counters = new TimelineSegment[ThreadState.values().length];
    @NotNull
    private ThreadFilter visibilityFilter = ThreadFilter.ALWAYS;
    /**
     * Stays false until updateVisibility finds at least one sample that passes the filter.
     */
    private boolean anyVisible;

    public TimelineModel(@NotNull HotSpotController _profile, @NotNull ProfilingSession _threadData,
                         @NotNull ThreadInfo _thread) {
        profile = _profile;
        threadData = _threadData;
        thread = _thread;

        ThreadState[] states = ThreadState.values();
        for (ThreadState state : states) {
            counters[state.ordinal()] = new TimelineSegment(state);
        }
    }

    @NotNull
    public HotSpotController getProfile() {
        return profile;
    }

    @NotNull
    public ProfilingSession getThreadData() {
        return threadData;
    }

    @NotNull
    public ThreadProfilingTable getTimeAxis() {
        return threadData.getTimeline();
    }

    @NotNull
    public ThreadInfo getThread() {
        return thread;
    }

    @NotNull
    public TimelineSegment[] getCounters() {
        return counters;
    }

    /**
     * Goes from list position x to the sample's table index, then reads that table row's uptime
     * timestamp.
     */
    public long getTimeForRow(int x) {
        return getTimeAxis().getUptimeTsAt(getSampleId(x));
    }

    @NotNull
    public Range getViewport() {
        return viewport;
    }

    public void setViewport(@NotNull Range _viewport) {
        viewport = _viewport;
    }

    /**
     * Total CPU time across the list, as the last sample's thread CPU time minus the first's; for
     * example 9_000_000 minus 2_000_000 gives 7_000_000. With fewer than two samples it returns 0.
     */
    public long getThreadCpuTimeNs() {
        int count = getSampleCount();
        if (count >= 2) {
            return getSample(count - 1).getThreadState().getThreadCpuTimeNs() -
                    getSample(0).getThreadState().getThreadCpuTimeNs();
        }
        return 0;
    }

    /**
     * Feeds the MemoryCell label and MemoryComparator; the looked-up value for this thread id is
     * passed through nanosToMillis before it is returned.
     */
    public long getAllocatedBytes() {
        return InstantUtils.nanosToMillis(getThreadData().getCallTreeTimes()
                .updateSnapshot(getThread().id, 0));
    }

    public int getSampleCount() {
        return samples.size();
    }

    @NotNull
    public SampleTrack getSample(int index) {
        return samples.get(index);
    }

    /**
     * Linear scan that returns the list position of the first visible sample whose table index
     * equals sampleId, or -1 when none matches or the matching sample is hidden.
     */
    public int findVisibleIndex(int sampleId) {
        int count = samples.size();
        for (int i = 0; i < count; i++) {
            SampleTrack sample = samples.get(i);
            if (sample.isVisible() && sample.getIndex() == sampleId) {
                return i;
            }
        }
        return -1;
    }

    public boolean isVisible() {
        return anyVisible;
    }

    public void addSample(@NotNull SampleTrack sample) {
        samples.add(sample);
        counters[sample.getState().ordinal()].count++;
    }

    public void setVisibilityFilter(@NotNull ThreadFilter _visibilityFilter) {
        visibilityFilter = _visibilityFilter;
    }

    /**
     * Visibility, selection and anyVisible are only recomputed here, so call it after samples are
     * added and after any change of filter.
     */
    public void updateVisibility() {
        int count = getSampleCount();
        for (int sid = 0; sid < count; sid++) {
            // A sample is selected when SelectionPainter judges its CPU delta high enough for its
            // duration; the first sample's delta is always 0.
            getSample(sid)
                    .setSelected(SelectionPainter.isAboveThresholdDouble(getCpuTimeDelta(sid),
                            getSampleDuration(sid)));
        }

        // Reads the filter field once so every sample in this pass is tested with the same filter.
        ThreadFilter _visibilityFilter = visibilityFilter;
        int validCount = 0;
        for (int x = 0; x < count; x++) {
            boolean valid = _visibilityFilter.test(this, x);
            getSample(x).setVisible(valid);
            if (valid) {
                validCount++;
            }
        }
        anyVisible = validCount > 0;

        // most frequent states first
        Arrays.sort(counters, (o1, o2) -> o2.count - o1.count);
    }

    @NotNull
    public ArrayList<SampleTrack> getSamples() {
        return samples;
    }

    /**
     * Measures the gap to the previous row of the time table, not to the previous sample in this
     * list; for example uptimes 12_500 at table index 5 and 10_000 at index 4 give 2_500. Table
     * index 0 has no earlier row and gets a fixed 1_000.
     */
    public long getSampleDuration(int x) {
        int sid = getSample(x).getIndex();
        ThreadProfilingTable timeAxis = getTimeAxis();
        return sid > 0
                ? timeAxis.getUptimeTsAt(sid) - timeAxis.getUptimeTsAt(sid - 1)
                : 1_000;
    }

    /**
     * CPU time gained since the previous sample in the list. It is 0 for x equal to 0 and is
     * clamped at 0 when it drops, so 5_000 followed by 3_000 yields 0 rather than -2_000.
     */
    public long getCpuTimeDelta(int x) {
        if (x == 0) {
            return 0;
        }
        long delta = getSample(x).getThreadState().getThreadCpuTimeNs() -
                getSample(x - 1).getThreadState().getThreadCpuTimeNs();
        return delta > 0 ? delta : 0;
    }

    public int getSampleId(int x) {
        return getSample(x).getIndex();
    }

    // The names CpuTimelineView reads the model under.
    @NotNull
    public SampleTrack getTrack(int x) { return getSample(x); }

    /** The thread CPU time used since the previous sample, in ns. */
    public long getCpuUsage(int x) { return getCpuTimeDelta(x); }

    @NotNull
    public ProfilingSession getSnapshot() { return getThreadData(); }

    @NotNull
    public ThreadProfilingTable getTable() { return getTimeAxis(); }

    public int getTableIndex(int x) { return getSampleId(x); }

    public int findSampleIndex(int sampleId) { return findVisibleIndex(sampleId); }

    public long getSampleTime(int x) { return getTimeForRow(x); }

    @NotNull
    public TimelineSegment[] getSegments() { return getCounters(); }

    @NotNull
    public Range getRangeModel() { return getViewport(); }
}
