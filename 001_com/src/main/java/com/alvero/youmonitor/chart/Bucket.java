/*
 * Stores one timestamped row of long metric values, with one slot per column index.
 */
package com.alvero.youmonitor.chart;

import com.alvero.annotations.NotNull;

public class Bucket {
  final long timestamp;
  @NotNull private final long[] values;

  public Bucket(long timestamp, int sampleCount) {
    this.timestamp = timestamp;
    this.values = new long[sampleCount];
  }

  void set(int index, long value) {
    this.values[index] = value;
  }

  public long getValue(int index) {
    // An index past the end reads as -1. That is the same marker the sample table uses for a
    // missing attribute.
    return index < this.values.length?this.values[index]:-1L;
  }

  void add(int index, long value) {
    this.values[index] += value;
  }

  void copyFrom(@NotNull Bucket bucket) {
    // The loop runs over this bucket's length, so a shorter source fills the extra slots with -1
    // through getValue.
    for(int index = 0; index < this.values.length; ++index) {
      this.values[index] = bucket.getValue(index);
    }

  }
}
