/*
 * Computes a per-metric average and peak once, in the constructor, and stores them in maps keyed
 * by metric id. CPU columns are treated as cumulative counters. Their figures are percentages of
 * all processors, taken from value differences over elapsed time and capped at 100. Other columns
 * use the plain mean and maximum. Lookups return 0 for an unknown id, or for an id whose figure
 * was null because there were too few buckets.
 */
package com.alvero.youmonitor.chart;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class MetricStatistics {
  @NotNull private final HashMap<String, Long> rates;
  @NotNull private final HashMap<String, Long> peaks;

  public MetricStatistics(@NotNull ArrayList<MetricColumn> columns, @NotNull Bucket[] buckets, int processorCount) {
    this.rates = new HashMap();
    this.peaks = new HashMap();

    for(MetricColumn column : columns) {
      if(column.isCpu()) {
        this.rates.put(column.metricId, this.computeRate(buckets, column.index, processorCount));
        this.peaks.put(column.metricId, this.computePeak(buckets, column.index, processorCount));
      } else {
        this.rates.put(column.metricId, this.computeAverage(buckets, column.index));
        this.peaks.put(column.metricId, this.computeMaximum(buckets, column.index));
      }
    }

  }

  public long getAverage(@NotNull String metricId) {
    Long rate = this.rates.get(metricId);
    return rate == null?0L:rate.longValue();
  }

  public long getMax(@NotNull String metricId) {
    Long rate = this.peaks.get(metricId);
    return rate == null?0L:rate.longValue();
  }

  // CPU values are cumulative, so the rate is the growth between the first and the last bucket
  @Nullable
  private Long computeRate(@NotNull Bucket[] buckets, int columnIndex, int processorCount) {
    if(buckets.length < 2) {
      return null;
    } else {
      Bucket first = buckets[0];
      Bucket last = buckets[buckets.length - 1];
      long timeDelta = last.timestamp - first.timestamp;
      // Example: CPU counter 0 at time 0 and 1000 at time 2000, with 2 processors, gives 1000 / 2
      // / 2000 * 100 = 25. The min caps larger results at 100.
      return Math.min(100L, Utils.roundToInt((double)(last.getValue(columnIndex) - first.getValue(columnIndex)) / processorCount / timeDelta * 100.0D));
    }
  }

  @Nullable
  private Long computePeak(@NotNull Bucket[] buckets, int columnIndex, int processorCount) {
    if(buckets.length < 2) {
      return null;
    } else {
      long peak = 0L;
      long timeSpan = 0L;
      Bucket prev = buckets[0];

      // Keeps the largest increase between neighbouring buckets together with the time gap of that
      // same pair, so the peak is a rate over one interval. Only a positive increase can replace
      // the starting 0.
      for(int i1 = 1; i1 < buckets.length; ++i1) {
        Bucket current = buckets[i1];
        long delta = current.getValue(columnIndex) - prev.getValue(columnIndex);
        if(peak < delta) {
          peak = delta;
          timeSpan = current.timestamp - prev.timestamp;
        }

        prev = current;
      }

      // Example: counters 0, 500, 2500 at times 0, 1000, 2000 with 4 processors pick the delta
      // 2000 over 1000, giving 2000 / 4 / 1000 * 100 = 50.
      return Math.min(100L, Utils.roundToInt((double)peak / processorCount / timeSpan * 100.0D));
    }
  }

  @Nullable
  private Long computeAverage(@NotNull Bucket[] buckets, int columnIndex) {
    if(buckets.length == 0) {
      return null;
    } else {
      long total = 0L;

      for(Bucket b : buckets) {
        total += b.getValue(columnIndex);
      }

      // The cast truncates the mean, e.g. a total of 7 over 2 buckets gives 3.
      return (long)((double)total / buckets.length);
    }
  }

  @Nullable
  private Long computeMaximum(@NotNull Bucket[] buckets, int columnIndex) {
    if(buckets.length == 0) {
      return null;
    } else {
      // Starting at Long.MIN_VALUE lets a column whose values are all negative still report its
      // largest one.
      long maximum = Long.MIN_VALUE;

      for(Bucket b : buckets) {
        maximum = Math.max(maximum, b.getValue(columnIndex));
      }

      return maximum;
    }
  }
}
