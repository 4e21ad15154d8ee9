/*
 * Serves metric values from two tables: a flat array indexed by sample, and per-thread sparse
 * counters keyed by thread id. Subclasses add only names and tooltips, and setValues swaps both
 * tables together so later lookups see the new pair.
 */
package com.alvero.alloc;

import com.alvero.graph.ThreadRecord;
import com.alvero.graph.Metric;

import app.hash.IntMap;
import app.hash.ValueArray;
import com.alvero.util2.SparseCounter;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractMetric extends Metric {
  @NotNull
  private ValueArray primaryValues;
  @NotNull
  private IntMap<SparseCounter> perNodeValues;

  public AbstractMetric(@NotNull ValueArray primaryValues, @NotNull IntMap<SparseCounter> perNodeValues) {
    this.primaryValues = primaryValues;
    this.perNodeValues = perNodeValues;
  }

  public void setValues(@NotNull ValueArray values, @NotNull IntMap<SparseCounter> perNodeValues) {
    this.primaryValues = values;
    this.perNodeValues = perNodeValues;
  }

  @Override
  public final long getSampleValue(int sample) {
    // An index past the array's end reads as 0: with size 5, sample 7 gives 0.
    return sample < primaryValues.size() ? primaryValues.get(sample) : 0;
  }

  @Override
  public final long getValueFor(@NotNull ThreadRecord heapSample, int sample) {
    SparseCounter sc = perNodeValues.get(heapSample.threadId);
    // A thread without a counter in the map reads as 0.
    return sc != null ? sc.get(sample) : 0;
  }
}
