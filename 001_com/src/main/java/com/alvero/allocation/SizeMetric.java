/*
 * Shallow-size metric for a profiling session. Values come from AllocationMetricBase, the name is
 * always Size, and the description follows whether the snapshot is JFR.
 */
package com.alvero.allocation;

import app.hash.IntObjectMap;
import app.hash.LongArray;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.ExclusiveWeightNode;
import com.alvero.snapshot.ProfilingSession;

public final class SizeMetric extends AllocationMetricBase {
  @NotNull
  private final AllocationMode kind;

  public SizeMetric(@NotNull ProfilingSession session) {
    super(new LongArray(), new IntObjectMap<>());
    // The mode is read once from the session and does not change afterwards.
    kind = AllocationMode.fromSnapshot(session);
  }

  public static String sizeName() {
    return "Size";
  }

  @Override
  @NotNull
  public String getName() {
    return sizeName();
  }

  @NotNull
  public static String sizeDescription(@NotNull AllocationMode kind) {
    switch (kind) {
      case ALVERO:
        return "Shallow size of objects for which allocations were recorded";
      case JFR:
        return "Allocated memory size. Measured as total size of all objects allocated between the samples.";
    }
    throw new MatchException(null, null);
  }

  @Override
  @NotNull
  public String getDescription() {
    return sizeDescription(kind);
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  @NotNull
  public ExclusiveWeightNode createOwnMetric() {
    // The own variant is named "Size (Own)". Unlike the session variant, ExclusiveWeightNode takes
    // only this metric.
    return new ExclusiveWeightNode(
      this,
      getName() + " (Own)",
      "Shallow size of objects for which allocations were recorded directly in the selected method (not in subcalls!)");
  }
}
