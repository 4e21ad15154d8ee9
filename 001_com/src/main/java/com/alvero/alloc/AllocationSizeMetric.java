/*
 * Reports allocated size under the fixed name Size, with a tooltip that depends on AllocationMode;
 * the values come from AbstractMetric's tables as set through setValues.
 */
package com.alvero.alloc;

import app.hash.IntMap;
import app.hash.ValueArray;
import com.alvero.util2.SparseCounter;

import org.jetbrains.annotations.NotNull;

public final class AllocationSizeMetric extends AbstractMetric {
  @NotNull
  private final AllocationMode mode;

  public AllocationSizeMetric(@NotNull AllocationMode mode) {
    // Starts on freshly built containers until setValues replaces them.
    super(new ValueArray(), new IntMap<SparseCounter>());
    this.mode = mode;
  }

  @NotNull
  @Override
  public String getName() {
    return "Size";
  }

  @NotNull
  @Override
  public String getTooltipText() {
    // Only the tooltip varies by mode; in JFR mode it describes size allocated between samples.
    return switch (mode) {
      case WITH_GARBAGE_COLLECTED -> "Size of collected objects for which allocations were recorded";
      case REGULAR -> "Size of objects - live or collected - for which allocations were recorded";
      case JFR -> "Allocated memory size. Measured as total size of all objects allocated between the samples.";
    };
  }

  @Override
  public boolean isSummable() {
    return true;
  }
}
