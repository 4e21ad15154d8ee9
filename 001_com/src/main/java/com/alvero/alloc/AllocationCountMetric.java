/*
 * Counts allocations under a name and tooltip chosen by AllocationMode, reusing AbstractMetric's
 * lookups; the values come from whatever setValues supplies.
 */
package com.alvero.alloc;

import app.hash.IntMap;
import app.hash.ValueArray;
import com.alvero.util2.SparseCounter;

import org.jetbrains.annotations.NotNull;

public final class AllocationCountMetric extends AbstractMetric {
  @NotNull
  private final AllocationMode mode;

  public AllocationCountMetric(@NotNull AllocationMode mode) {
    // Starts on freshly built containers until setValues replaces them.
    super(new ValueArray(), new IntMap<SparseCounter>());
    this.mode = mode;
  }

  @NotNull
  @Override
  public String getName() {
    // The switch covers all three modes, so the expression needs no default branch.
    return switch (mode) {
      case WITH_GARBAGE_COLLECTED -> "GCed Objects";
      case REGULAR -> "Recorded Objects";
      case JFR -> "Samples";
    };
  }

  @NotNull
  @Override
  public String getTooltipText() {
    return switch (mode) {
      case WITH_GARBAGE_COLLECTED -> "Number of collected objects for which allocations were recorded";
      case REGULAR -> "Number of objects - live or collected - for which allocations were recorded";
      case JFR -> "Number of object allocation samples";
    };
  }

  @Override
  public boolean isSummable() {
    return true;
  }
}
