/*
 * Holds one report's time series as a dense array of one-second slots, exposed to charts through
 * TimeSeriesModel. The slots are built from a TimeSeriesBuilder's scattered samples, or by merging
 * several entries that share a base time. Timestamps round to the nearest second. A global index
 * counts seconds from baseTs, while the local index into samples is shifted by startIndex, the
 * global index of the earliest sample. Both create and merge write values into slots and then call
 * fillGaps, so every slot ends up non-null. Aggregation and time scale are view settings whose
 * changes notify listeners, and the statistics summary is built once on first request.
 */
package com.alvero.youmonitor.timeseries;

import com.alvero.chart.TimeSeriesModel;
import com.alvero.graph.data.options.Aggregation;
import com.alvero.graph.data.options.TimeScale;
import com.alvero.util.AssertUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReportEntry implements TimeSeriesModel {

    /**
     * Slot width; timestamps and the base are rounded to multiples of this before being turned
     * into indices.
     */
    private static final int SAMPLE_INTERVAL_MS = 1000;

    @NotNull private final ArrayList<TimeSeriesModel.Listener<Sample>> listeners = new ArrayList<>();

    @NotNull private Aggregation aggregation = Aggregation.DEFAULT;
    @NotNull private TimeScale timeScale = TimeScale.UPTIME;
    /**
     * Columns in registration order; each Column.index equals its position here and its position
     * in every Sample's values.
     */
    @NotNull private final ArrayList<Column> columns;
    /**
     * One slot per second from startIndex to the latest sample's slot; slots may be null until
     * fillGaps runs.
     */
    @NotNull private final Sample[] samples;
    /**
     * Only used as the divisor StatsSummary applies to CPU percentages, not for indexing.
     */
    private final int windowMs;

    @Nullable private StatsSummary summary;

    /**
     * Rounded base time; global index 0 is this instant.
     */
    private final long baseTs;
    private final int startIndex;

    /**
     * Requires baseTs <= minSampleTs <= maxSampleTs. Example: baseTs 10000, minSampleTs 12600 and
     * maxSampleTs 15200 give startIndex 3, since 12600 rounds to 13000. They also give a length of
     * 3 covering global slots 3 to 5, since 15200 rounds to 15000.
     */
    private ReportEntry(long minSampleTs, long maxSampleTs, long baseTs, int windowMs) {
        if (minSampleTs < baseTs) {
            AssertUtil.fail();
        }
        if (minSampleTs > maxSampleTs) {
            AssertUtil.fail();
        }

        columns = new ArrayList<>();
        this.baseTs = roundTs(baseTs);
        startIndex = toGlobalIndex(minSampleTs);
        if (startIndex < 0) {
            AssertUtil.fail();
        }

        int len = toLocalIndex(maxSampleTs) + 1;
        samples = new Sample[len];
        this.windowMs = windowMs;
    }

    // Rounds the timestamp to the nearest sample interval.
    static long roundTs(long ts) {
        if (ts < 0) {
            AssertUtil.fail();
        }
        long remainder = ts % SAMPLE_INTERVAL_MS;
        long flooredTs = ts - remainder;
        // Rounds half up: 1499 becomes 1000 and 1500 becomes 2000.
        if (remainder < SAMPLE_INTERVAL_MS / 2) {
            return flooredTs;
        } else {
            return flooredTs + SAMPLE_INTERVAL_MS;
        }
    }

    /**
     * Slot position for a timestamp; it falls outside the array when ts lies outside the entry's
     * range.
     */
    public int toLocalIndex(long ts) {
        return globalToLocal(toGlobalIndex(ts));
    }

    /**
     * Both operands are multiples of the interval, so the division is exact; baseTs 10000 and ts
     * 12600 give 3, and times before the base give negative indices.
     */
    public int toGlobalIndex(long ts) {
        return (int) ((roundTs(ts) - baseTs) / SAMPLE_INTERVAL_MS);
    }

    private long localIndexToTs(int index) {
        return globalIndexToTs(localToGlobal(index));
    }

    public long globalIndexToTs(int globalIndex) {
        return baseTs + (long) globalIndex * SAMPLE_INTERVAL_MS;
    }

    private int globalToLocal(int globalIndex) {
        return globalIndex - startIndex;
    }

    private int localToGlobal(int localIndex) {
        return startIndex + localIndex;
    }

    @Override
    public int getFirstIndex() {
        return samples.length > 0 ? 0 : -1;
    }

    @Override
    public int getLastIndex() {
        // Global index of the last slot, the same numbering getSample expects.
        return startIndex + samples.length - 1;
    }

    @Nullable private Sample beforeSample;
    @Nullable private Sample afterSample;

    /**
     * Takes a global index. Indices before the range return one shared all-zero sample. Indices
     * after it return one shared sample that keeps the last slot's CPU values and is zero
     * elsewhere. Both are created lazily and reused for every later out-of-range index, so their
     * timestamps come from the first index requested.
     */
    @NotNull
    public Sample getSample(int rawIndex) {
        int index = globalToLocal(rawIndex);
        if (index < 0) {
            if (beforeSample == null) {
                beforeSample = new Sample(localIndexToTs(index), columns.size());
            }
            return beforeSample;
        } else if (index >= samples.length) {
            if (afterSample == null) {
                afterSample = new Sample(localIndexToTs(index), columns.size());
                // CPU totals are held at their last level past the end, while other columns read
                // as zero; at least one slot must exist.
                Sample lastSample = samples[samples.length - 1];
                for (Column series : columns) {
                    if (series.isCpu()) {
                        afterSample.setValue(series.index, lastSample.getValue(series.index));
                    }
                }
            }
            return afterSample;
        } else {
            return samples[index];
        }
    }

    @Override
    public long getTimeOffsetMs(int index) {
        // Offset in milliseconds from the base, e.g. global index 3 gives 3000.
        return globalIndexToTs(index) - baseTs;
    }

    @Override
    public long getStartTime() {
        return baseTs;
    }

    @Override
    public long getUptimeMs() {
        // Offset of the last slot, e.g. startIndex 3 with 3 slots gives 5000.
        return getTimeOffsetMs(getLastIndex());
    }

    @Nullable
    public Column findColumn(@NotNull String key) {
        for (Column candidate : columns) {
            if (candidate.name.equals(key)) return candidate;
        }
        return null;
    }

    @NotNull
    private Sample getOrCreateSample(int index) {
        Sample sample = samples[index];
        if (sample == null) {
            sample = new Sample(localIndexToTs(index), columns.size());
            samples[index] = sample;
        }
        return sample;
    }

    private void registerColumn(@NotNull String key, @NotNull String name) {
        // The passed key is stored as the column's name and the passed name as its format; its
        // index is the next free position.
        Column ref = new Column("", key, name, 1L, columns.size());
        columns.add(ref);
    }

    @Nullable
    public static ReportEntry create(@NotNull TimeSeriesBuilder timeSeries, long boundaryWidthMs, int boundaryRestrictionMs) {
        ArrayList<Sample> samples = timeSeries.samples;
        if (samples.isEmpty()) return null;
        samples.sort(Comparator.comparingLong(s -> s.ts));
        // The entry spans the earliest to latest sample; boundaryWidthMs is passed as the base
        // time and boundaryRestrictionMs as the window.
        ReportEntry entry = new ReportEntry(
                samples.get(0).ts,
                samples.get(samples.size() - 1).ts,
                boundaryWidthMs,
                boundaryRestrictionMs);
        // Columns are registered before any slot is created so each Sample has room for all of
        // them.
        for (Column l : timeSeries.columns) {
            entry.registerColumn(l.name, l.format);
        }
        for (Sample sample : samples) {
            entry.getOrCreateSample(entry.toLocalIndex(sample.ts)).copyFrom(sample);
        }
        entry.fillGaps();
        return entry;
    }

    // Fills missing slots with a copy of the preceding sample.
    private void fillGaps() {
        if (samples.length == 0) return;

        Sample first = samples[0];
        // A missing first slot has nothing to copy from, so it starts as all zeros.
        if (first == null) {
            first = new Sample(localIndexToTs(0), columns.size());
            samples[0] = first;
        }
        Sample current = first;

        for (int i = 1; i < samples.length; i++) {
            Sample next = samples[i];
            if (next == null) {
                next = new Sample(localIndexToTs(i), columns.size());
                // Every slot in a run of missing slots takes the values of the last present slot
                // before the run.
                next.copyFrom(current);
                samples[i] = next;
            }
            current = next;
        }
    }

    @NotNull
    public static ReportEntry createEmpty(long minSampleTs, long minBoundaryMs, int boundaryRestrictionMs) {
        // Base and earliest time are both minSampleTs, so startIndex is 0 and global indices equal
        // slot positions; slots run to minBoundaryMs, which must not be earlier.
        return new ReportEntry(minSampleTs, minBoundaryMs, minSampleTs, boundaryRestrictionMs);
    }

    @NotNull
    public static ReportEntry merge(@NotNull Collection<ReportEntry> entries, long baseTs, long minBoundaryMs, int restrictionMs) {
        // With no entries and both bounds -1, the result is a single all-zero slot at time zero.
        if (entries.isEmpty() && baseTs == -1 && minBoundaryMs == -1) return new ReportEntry(0, 0, 0, restrictionMs);
        ReportEntry result = createEmpty(baseTs, minBoundaryMs, restrictionMs);

        // First pass: every entry must share the result's rounded base, and the union of columns
        // is registered by name in first-seen order before any slot exists.
        for (ReportEntry e : entries) {
            if (e.baseTs != result.baseTs) {
                AssertUtil.fail();
            }
            for (Column series : e.columns) {
                if (result.findColumn(series.name) == null) {
                    result.registerColumn(series.name, series.getDisplayName());
                }
            }
        }

        // Second pass: entry slots are written at their global index, which equals the result's
        // slot because its startIndex is 0; each entry's range must lie within
        // baseTs..minBoundaryMs.
        for (ReportEntry e : entries) {
            int len = e.samples.length;
            if (len == 0) continue;

            for (Column series : e.columns) {
                Column mergedSeries = result.findColumn(series.name);
                if (mergedSeries == null) continue;

                // Last positive value seen for this column in this entry, used to carry CPU totals
                // across slots holding zero or -1.
                long currentValue = 0;
                for (int i = 0; i < len; i++) {
                    int index = e.startIndex + i;
                    Sample sample = result.getOrCreateSample(index);
                    long value = e.samples[i].getValue(series.index);
                    if (value > 0) {
                        currentValue = value;
                        // CPU and memory add up across entries, e.g. readings of 100 and 300 from
                        // two entries give 400 in that slot; other columns keep the last entry's
                        // positive value.
                        if (series.isSummable()) {
                            // Merge by sum.
                            sample.addValue(mergedSeries.index, value);
                        } else {
                            // Merge by replace.
                            sample.setValue(mergedSeries.index, value);
                        }
                    } else if (series.isCpu()) {
                        // A zero or missing CPU reading still contributes the entry's previous
                        // positive total, so the summed series does not dip.
                        sample.addValue(mergedSeries.index, currentValue);
                    }

                    // After an entry's last slot, its final CPU total is added to every later slot
                    // of the result; before its first slot it contributes nothing.
                    if (i == len - 1 && series.isCpu()) {
                        int lastIndex = result.samples.length - 1;
                        for (int lastFillIndex = index + 1; lastFillIndex <= lastIndex; lastFillIndex++) {
                            sample = result.getOrCreateSample(lastFillIndex);
                            sample.addValue(mergedSeries.index, currentValue);
                        }
                    }
                }
            }
        }

        // Slots no entry reached copy the slot before them.
        result.fillGaps();
        return result;
    }

    // Listener support

    @Override
    public void addListener(@NotNull TimeSeriesModel.Listener listener) {
        // Registering the same listener twice is an assertion failure.
        if (listeners.contains(listener)) {
            AssertUtil.fail();
        }
        listeners.add(listener);
    }

    @Override
    public void removeListener(@NotNull TimeSeriesModel.Listener listener) {
        listeners.remove(listener);
    }

    private void fireAggregationChanged() {
        listeners.forEach(l -> l.aggregationChanged(this));
    }

    // Preferences

    @NotNull
    @Override
    public final Aggregation getAggregation() {
        return aggregation;
    }

    @Override
    public final void setAggregation(@NotNull Aggregation agg) {
        // Listeners fire only on an actual change; aggregation compares with equals, while
        // setTimeScale compares by identity.
        if (agg.equals(aggregation)) return;
        aggregation = agg;
        fireAggregationChanged();
    }

    private void fireTimeScaleChanged() {
        listeners.forEach(l -> l.timeScaleChanged(this));
    }

    @NotNull
    @Override
    public TimeScale getTimeScale() {
        return timeScale;
    }

    @Override
    public void setTimeScale(@NotNull TimeScale scale) {
        if (timeScale == scale) return;
        timeScale = scale;
        fireTimeScaleChanged();
    }

    @NotNull
    public StatsSummary getSummary() {
        // Built once from the current slots and window, then the same instance is returned.
        if (summary == null) {
            summary = new StatsSummary(columns, samples, windowMs);
        }
        return summary;
    }

    @NotNull
    @Override
    public Object getPoint(int pos) {
        // pos is a global index, handled as in getSample.
        return getSample(pos);
    }
}
