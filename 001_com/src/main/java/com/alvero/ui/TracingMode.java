package com.alvero.ui;

import com.alvero.annotations.NotNull;

/**
 * Tracing mode derived from a cost category
 */
public enum TracingMode {
  /**
   * Used for CPU cost
   */
  MARK_ADAPTIVE_TRACING,
  /**
   * Used for all other cost categories
   */
  OTHER;

  /**
   * Determine tracing mode by cost type
   *
   * @param cost cost type
   * @return mode discriminator
   */
  public static TracingMode fromType(@NotNull final CostCategory cost) {
    // Only CPU cost uses adaptive tracing; every other category, memory included, maps to OTHER.
    if (cost == CostCategory.CPU) {
      return MARK_ADAPTIVE_TRACING;
    }

    return OTHER;
  }
}
