/*
 * Object-count metric for a profiling session. Its labels read Objects or Samples depending on
 * whether the snapshot is JFR. Per-node and per-thread values come from the stores held by
 * AllocationMetricBase. The overall total is the public count field, which callers set.
 */
package com.alvero.allocation;

import app.hash.IntObjectMap;
import app.hash.LongArray;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.ExclusiveWeightNode;
import com.alvero.snapshot.ProfilingSession;

public final class ObjectCountMetric extends AllocationMetricBase {
  @NotNull
  private final AllocationMode kind;

  /**
   * Returned by getTotalValue; it stays -1 until a caller assigns a real count.
   */
  public long count = -1;

  public ObjectCountMetric(@NotNull ProfilingSession session) {
    super(new LongArray(), new IntObjectMap<>());
    kind = AllocationMode.fromSnapshot(session);
  }

  @Override
  public long getDefaultValue() {
    // This metric has no default value, so callers must not ask for one.
    throw new UnsupportedOperationException();
  }

  @Override
  public long getTotalValue(@NotNull ProfilingSession session) {
    return count;
  }

  @NotNull
  public static String kindName(@NotNull AllocationMode kind) {
    switch (kind) {
      case ALVERO:
        return "Objects";
      case JFR:
        return "Samples";
    }
    throw new MatchException(null, null);
 }

  @Override
  @NotNull
  public String getName() {
    return kindName(kind);
  }

  @NotNull
  public static String kindDescription(@NotNull AllocationMode kind) {
    switch (kind) {
      case ALVERO:
        return "Number of objects for which allocations were recorded";
      case JFR:
        return "Number of object allocation samples";
    }
    throw new MatchException(null, null);
  }

  @Override
  @NotNull
  public String getDescription() {
    return kindDescription(kind);
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  @NotNull
  public ExclusiveWeightNode createOwnMetric() {
    // The name gains " (Own)", e.g. "Objects (Own)". The description speaks of objects even in JFR
    // mode.
    return new ExclusiveWeightNode(
      this,
      getName() + " (Own)",
      "Number of objects for which allocations were recorded directly in the selected method (not in its subcalls!)");
  }
}
