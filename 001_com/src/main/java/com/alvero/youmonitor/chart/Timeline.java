/*
 * Resamples metric rows onto a one-second grid anchored at a rounded start time. The array stores
 * only the span from the earliest to the latest sample, and array slot 0 sits firstIndex grid
 * steps after the start. fromSamples builds one timeline from a SampleTable, while merge combines
 * several timelines that share a start time into one covering a given range. Both finish by
 * filling empty slots from the preceding bucket. Offsets outside the array map to shared leading
 * and trailing buckets. Statistics are built on the first getSummary and then reused, and changing
 * the filter or sorter notifies the registered listeners.
 */
package com.alvero.youmonitor.chart;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.RecordTable;
import com.alvero.ae.aq.timeline.ClockMode;
import com.alvero.ae.aq.timeline.TimeScale;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

public final class Timeline implements RecordTable {
  private static final int BUCKET_MILLIS = 1000;
  @NotNull private final ArrayList<RecordTableListener<Bucket>> listeners = new ArrayList();
  @NotNull private TimeScale scale;
  @NotNull private ClockMode xAxisType;
  @NotNull private final ArrayList<MetricColumn> columns;
  /**
   * Slot i holds grid offset firstIndex + i. Slots stay null until created, and fillEmptyBuckets
   * fills them.
   */
  @NotNull private final Bucket[] buckets;
  private final int processorCount;
  @Nullable private MetricStatistics summary;
  private final long startTime;
  /**
   * Grid offset of the earliest sample, counted in seconds from the rounded startTime.
   */
  private final int firstIndex;
  @Nullable private Bucket leadingBucket;
  @Nullable private Bucket trailingBucket;

  /**
   * Example: startTime 1200, minTime 3400 and maxTime 6600 round to 1000, 3000 and 7000. That
   * makes firstIndex 2 and the array length (6 - 2) + 1 = 5.
   */
  private Timeline(long minTime, long maxTime, long startTime, int processorCount) {
    this.scale = TimeScale.FIT_TO_WIDTH;
    this.xAxisType = ClockMode.UPTIME;
    this.columns = new ArrayList();
    // Rounding keeps this order, so firstIndex is non-negative and the array holds at least one
    // slot.
    Preconditions2.assertTrue(minTime >= startTime);
    Preconditions2.assertTrue(minTime <= maxTime);
    this.startTime = roundToBucket(startTime);
    this.firstIndex = this.offsetOf(minTime);
    Preconditions2.assertNonNegativeInt(this.firstIndex);
    this.buckets = new Bucket[this.indexOf(maxTime) + 1];
    this.processorCount = processorCount;
  }

  // Rounds a timestamp to the nearest whole second
  static long roundToBucket(long timestamp) {
    Preconditions2.assertNonNegativeLong(timestamp);
    long remainder = timestamp % BUCKET_MILLIS;
    long timestampStartedBucket = timestamp - remainder;
    // A remainder of exactly 500 rounds up: 1499 gives 1000 and 1500 gives 2000.
    return remainder < 500L?timestampStartedBucket:timestampStartedBucket + BUCKET_MILLIS;
  }

  /**
   * Yields a negative index for times before the stored span and an index past the end for times
   * after it.
   */
  public int indexOf(long timestamp) {
    return this.toArrayIndex(this.offsetOf(timestamp));
  }

  /**
   * Counts whole grid steps from startTime after rounding, not from the first stored bucket.
   */
  public int offsetOf(long timestamp) {
    return (int)((roundToBucket(timestamp) - this.startTime) / BUCKET_MILLIS);
  }

  private long bucketTimeAt(int arrayIndex) {
    return this.timeAtOffset(this.toRawIndex(arrayIndex));
  }

  public long timeAtOffset(int offset) {
    return this.startTime + offset * 1000L;
  }

  private int toArrayIndex(int index) {
    return index - this.firstIndex;
  }

  private int toRawIndex(int arrayIndex) {
    return this.firstIndex + arrayIndex;
  }

  @Override
  public int size() {
    return this.buckets.length > 0?0:-1;
  }

  @Override
  public int capacity() {
    // Raw offset of the last stored bucket.
    return this.firstIndex + this.buckets.length - 1;
  }

  // Offsets outside the stored range share one leading and one trailing bucket;
  // the trailing one carries over the last CPU values
  @NotNull
  public Bucket getBucket(int offset) {
    int arrayIndex = this.toArrayIndex(offset);
    if(arrayIndex < 0) {
      if(this.leadingBucket == null) {
        // Created once, stamped with the time of the first out-of-range offset requested. Its
        // values stay 0.
        this.leadingBucket = new Bucket(this.bucketTimeAt(arrayIndex), this.columns.size());
      }

      return this.leadingBucket;
    } else if(arrayIndex >= this.buckets.length) {
      if(this.trailingBucket == null) {
        // Slots other than CPU slots stay 0 in the trailing bucket.
        this.trailingBucket = new Bucket(this.bucketTimeAt(arrayIndex), this.columns.size());
        Bucket last = this.buckets[this.buckets.length - 1];

        for(MetricColumn c : this.columns) {
          if(c.isCpu()) {
            this.trailingBucket.set(c.index, last.getValue(c.index));
          }
        }
      }

      return this.trailingBucket;
    } else {
      return this.buckets[arrayIndex];
    }
  }

  @Override
  public long getValue(int offset) {
    // Milliseconds from startTime to the offset, e.g. offset 3 gives 3000.
    return this.timeAtOffset(offset) - this.startTime;
  }

  @Override
  public long getMinTime() {
    return this.startTime;
  }

  @Override
  public long getMaxTime() {
    // Relative to startTime, not an absolute timestamp.
    return this.getValue(this.capacity());
  }

  @Nullable
  public MetricColumn findColumn(@NotNull String metricId) {
    for(MetricColumn c : this.columns) {
      if(c.metricId.equals(metricId)) {
        return c;
      }
    }

    return null;
  }

  /**
   * The new bucket is sized to the current column count, so every column must be added before any
   * bucket is created.
   */
  @NotNull
  private Bucket getOrCreateBucket(int arrayIndex) {
    Bucket result = this.buckets[arrayIndex];
    if(result == null) {
      result = new Bucket(this.bucketTimeAt(arrayIndex), this.columns.size());
      this.buckets[arrayIndex] = result;
    }

    return result;
  }

  private void addColumn(@NotNull String metricId, @NotNull String title) {
    this.columns.add(new MetricColumn("", metricId, title, 1L, this.columns.size()));
  }

  @Nullable
  public static Timeline fromSamples(@NotNull SampleTable table, long startTime, int processorCount) {
    ArrayList<Bucket> samples = table.samples;
    if(samples.isEmpty()) {
      return null;
    } else {
      // Sorts the table's own list in place, so the first and last entries bound the time span.
      samples.sort(Comparator.comparingLong(sample -> sample.timestamp));
      Bucket s1 = samples.get(0);
      Bucket s2 = samples.get(samples.size() - 1);
      Timeline timeline = new Timeline(s1.timestamp, s2.timestamp, startTime, processorCount);

      for(MetricColumn c : table.columns) {
        timeline.addColumn(c.metricId, c.fallbackTitle);
      }

      // Samples that round to the same second overwrite each other, and the later one in time
      // order wins.
      for(Bucket sample : samples) {
        Bucket bucket = timeline.getOrCreateBucket(timeline.indexOf(sample.timestamp));
        bucket.copyFrom(sample);
      }

      timeline.fillEmptyBuckets();
      return timeline;
    }
  }

  /**
   * Forward-fills gaps. A missing first bucket becomes all zeros, and each later missing bucket
   * copies its predecessor, so no slot is left null.
   */
  private void fillEmptyBuckets() {
    if(this.buckets.length == 0) {
      return;
    }

    Bucket prev = this.buckets[0];
    if(prev == null) {
      prev = new Bucket(this.bucketTimeAt(0), this.columns.size());
      this.buckets[0] = prev;
    }

    for(int i = 1; i < this.buckets.length; ++i) {
      Bucket b = this.buckets[i];
      if(b == null) {
        b = new Bucket(this.bucketTimeAt(i), this.columns.size());
        b.copyFrom(prev);
        this.buckets[i] = b;
      }

      prev = b;
    }

  }

  /**
   * Passes offset as both the start and the minimum time, which makes firstIndex 0.
   */
  @NotNull
  public static Timeline empty(long offset, long maxTimestamp, int processorCount) {
    return new Timeline(offset, maxTimestamp, offset, processorCount);
  }

  @NotNull
  public static Timeline merge(@NotNull Collection<Timeline> timelines, long minTime, long maxTime, int processorCount) {
    // With no timelines and both bounds -1, the result is a one-bucket timeline at time 0.
    if(timelines.isEmpty() && minTime == -1L && maxTime == -1L) {
      return new Timeline(0L, 0L, 0L, processorCount);
    } else {
      // The merged start is minTime rounded, and every input must share that rounded start.
      Timeline merged = empty(minTime, maxTime, processorCount);

      for(Timeline timeline : timelines) {
        Preconditions2.assertEquals(timeline.startTime, merged.startTime);

        // Columns are unioned by metric id in first-seen order and titled through describe.
        for(MetricColumn c : timeline.columns) {
          if(merged.findColumn(c.metricId) == null) {
            merged.addColumn(c.metricId, c.describe());
          }
        }
      }

      for(Timeline timeline : timelines) {
        int len = timeline.buckets.length;
        if(len == 0) {
          continue;
        }

        for(MetricColumn c : timeline.columns) {
          MetricColumn mc = merged.findColumn(c.metricId);
          if(mc == null) {
            continue;
          }

          // the last positive value fills gaps in CPU data and is carried to the end of the merged range
          long prevValue = 0L;

          for(int i = 0; i < len; ++i) {
            // The input's raw offset is used directly as a merged array index. This lines up
            // because the merged timeline has firstIndex 0 and the same start.
            int rawIndex = timeline.firstIndex + i;
            Bucket b = merged.getOrCreateBucket(rawIndex);
            long value = timeline.buckets[i].getValue(c.index);
            // Only positive values are written. Cumulative columns add across inputs, e.g. memory
            // 100 and 250 in the same second give 350, while other columns overwrite, so the last
            // input wins.
            if(value > 0L) {
              prevValue = value;
              if(c.isCumulative()) {
                b.add(mc.index, value);
              } else {
                b.set(mc.index, value);
              }
            } else if(c.isCpu()) {
              b.add(mc.index, prevValue);
            }

            if(i == len - 1 && c.isCpu()) {
              int maxRawIndex = merged.buckets.length - 1;

              for(int j = rawIndex + 1; j <= maxRawIndex; ++j) {
                Bucket b1 = merged.getOrCreateBucket(j);
                b1.add(mc.index, prevValue);
              }
            }
          }
        }
      }

      // Fills the slots no input reached, such as the seconds before any input's first bucket.
      merged.fillEmptyBuckets();
      return merged;
    }
  }

  @Override
  public void addListener(@NotNull RecordTableListener listener) {
    // Registering the same listener twice fails the assertion.
    Preconditions2.assertFalse(this.listeners.contains(listener));
    this.listeners.add(listener);
  }

  @Override
  public void removeListener(@NotNull RecordTableListener listener) {
    this.listeners.remove(listener);
  }

  private void notifyScaleChanged() {
    this.listeners.forEach((it) -> {
      it.onCleared(this);
    });
  }

  @Override
  @NotNull
  public final TimeScale getFilter() {
    return this.scale;
  }

  @Override
  public final void setFilter(@NotNull TimeScale scale) {
    // An equal scale does nothing, so listeners hear about real changes only.
    if(scale.equals(this.scale)) {
      return;
    }

    this.scale = scale;
    this.notifyScaleChanged();
  }

  private void notifyXAxisChanged() {
    this.listeners.forEach((it) -> {
      it.onSorted(this);
    });
  }

  @Override
  @NotNull
  public ClockMode getSorter() {
    return this.xAxisType;
  }

  @Override
  public void setSorter(@NotNull ClockMode xAxisType) {
    if(this.xAxisType == xAxisType) {
      return;
    }

    this.xAxisType = xAxisType;
    this.notifyXAxisChanged();
  }

  @NotNull
  public MetricStatistics getSummary() {
    if(this.summary == null) {
      this.summary = new MetricStatistics(this.columns, this.buckets, this.processorCount);
    }

    return this.summary;
  }

  @Override
  @NotNull
  public Object getRecord(int offset) {
    return this.getBucket(offset);
  }
}
