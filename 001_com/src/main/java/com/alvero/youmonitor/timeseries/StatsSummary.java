/*
 * Computes one average and one maximum per column, keyed by column name, once at construction from
 * an array of slots. CPU columns are treated as running totals. Their statistics are rates from
 * differences between slots over elapsed time, divided by the window width and expressed as a
 * percentage capped at 100. Other columns use the plain mean and largest value. A statistic with
 * too few slots is stored as null, and the getters report both null and unknown names as 0.
 */
package com.alvero.youmonitor.timeseries;

import com.alvero.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StatsSummary {

    @NotNull private final HashMap<String, Long> averages;
    @NotNull private final HashMap<String, Long> maxima;

    public StatsSummary(@NotNull ArrayList<Column> series, @NotNull Sample[] samples, int boundaryWidth) {
        averages = new HashMap<>();
        maxima = new HashMap<>();
        for (Column s : series) {
            if (s.isCpu()) {
                averages.put(s.name, averageCpuUsage(samples, s.index, boundaryWidth));
                maxima.put(s.name, maxCpuUsage(samples, s.index, boundaryWidth));
            } else {
                averages.put(s.name, average(samples, s.index));
                maxima.put(s.name, max(samples, s.index));
            }
        }
    }

    public long getAverage(@NotNull String key) {
        Long val = averages.get(key);
        return val == null ? 0 : val;
    }

    public long getMax(@NotNull String key) {
        Long val = maxima.get(key);
        return val == null ? 0 : val;
    }

    // rounding may push the result slightly above 100%
    @Nullable
    private Long averageCpuUsage(@NotNull Sample[] samples, int sampleIndex, int boundaryWidth) {
        // Uses only the first and last slot; fewer than two slots give null.
        if (samples.length < 2) return null;
        Sample first = samples[0];
        Sample last = samples[samples.length - 1];
        // Example: a total rising by 4000 over 4000 ms with boundaryWidth 2 gives 4000 / 2 / 4000
        // * 100 = 50.
        long usage = CommonUtil.round((double) (last.getValue(sampleIndex) - first.getValue(sampleIndex)) / boundaryWidth / (last.ts - first.ts) * 100);
        return Math.min(100, usage);
    }

    @Nullable
    private Long maxCpuUsage(@NotNull Sample[] samples, int sampleIndex, int boundaryWidth) {
        if (samples.length < 2) return null;
        // Tracks the largest increase between neighbouring slots and that step's elapsed time; on
        // ties the earliest step is kept.
        long maxDiff = 0;
        long maxTimeDiffMs = 0;
        Sample prev = samples[0];
        for (int i = 1; i < samples.length; i++) {
            Sample next = samples[i];
            long diff = next.getValue(sampleIndex) - prev.getValue(sampleIndex);
            if (maxDiff < diff) {
                maxDiff = diff;
                maxTimeDiffMs = next.ts - prev.ts;
            }
            prev = next;
        }
        // The peak step is converted like the average, e.g. an increase of 1500 over 1000 ms with
        // boundaryWidth 1 gives 150, which the cap lowers to 100.
        long maxUsage = CommonUtil.round((double) maxDiff / boundaryWidth / maxTimeDiffMs * 100);
        return Math.min(100, maxUsage);
    }

    @Nullable
    private Long average(@NotNull Sample[] samples, int sampleIndex) {
        if (samples.length == 0) return null;
        long total = 0;
        for (Sample sample : samples) {
            // Readings stored as -1 are summed like any other value.
            total += sample.getValue(sampleIndex);
        }
        // The cast truncates toward zero, e.g. values 3 and 4 average to 3.
        return (long) ((double) total / samples.length);
    }

    @Nullable
    private Long max(@NotNull Sample[] samples, int sampleIndex) {
        if (samples.length == 0) return null;
        // Starting at the smallest long lets an all-negative column still return its largest
        // value, e.g. -1 when every reading is missing.
        long max = Long.MIN_VALUE;
        for (Sample sample : samples) {
            max = Math.max(max, sample.getValue(sampleIndex));
        }
        return max;
    }
}
