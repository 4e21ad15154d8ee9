/*
 * Exposes per-frame shallow sizes of existing objects, optionally per thread, and can derive an
 * own-only variant. Unlike the other metrics here it extends ValueAsIsMetric and keeps its own
 * final references to the size array and the per-thread map, so its tables are fixed at
 * construction and cannot be swapped later.
 */
package com.alvero.alloc;

import com.alvero.graph.Database;
import com.alvero.graph.ExclusiveWeight;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.ValueAsIsMetric;

import app.hash.IntMap;
import app.hash.ValueArray;
import com.alvero.util2.SparseCounter;

import org.jetbrains.annotations.NotNull;

public final class ObjectSizeMetric extends ValueAsIsMetric {
  @NotNull
  private final Database profile;
  @NotNull
  private final ValueArray sizes;
  @NotNull
  private final IntMap<SparseCounter> sizeMap;

  public ObjectSizeMetric(@NotNull Database profile, @NotNull ValueArray sizes, @NotNull IntMap<SparseCounter> sizeMap) {
    this.profile = profile;
    this.sizes = sizes;
    this.sizeMap = sizeMap;
  }

  @NotNull
  @Override
  public String getName() {
    return "Size";
  }

  @Override
  public long getSampleValue(int sample) {
    // Returns the total for the sample index straight from the array.
    return sizes.get(sample);
  }

  @Override
  public long getValueFor(@NotNull final ThreadRecord heapSample, int sample) {
    final SparseCounter sc = sizeMap.get(heapSample.threadId);
    // A thread without a counter in the map reads as 0.
    return sc == null ? 0 : sc.get(sample);
  }

  @NotNull
  @Override
  public String getTooltipText() {
    return "Shallow size of existing objects that were created in the selected method call and its subcalls (in bytes)";
  }

  @Override
  public boolean isSummable() {
    return true;
  }

  @NotNull
  public ExclusiveWeight toOwnMetric() {
    // Creates a new wrapper on each call, named Size (Own).
    return new ExclusiveWeight(profile, this, getName() + " (Own)",
      "Shallow size of existing objects that were created directly in the selected method (bytes)." +
        " Objects created in subcalls are not included.");
  }
}
