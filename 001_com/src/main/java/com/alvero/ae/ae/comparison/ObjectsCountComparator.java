package com.alvero.ae.ae.comparison;

import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ae.inspect.RowComparator;

/**
 * Orders rows by their object count (the row's minValue, as MergedPathsPanel builds them).
 */
final class ObjectsCountComparator implements RowComparator {
  @Override
  public int compare(ObjectRow a, ObjectRow b) {
    // Ascending by minValue. Long.compare avoids the overflow that subtracting two longs could
    // cause.
    return Long.compare(a.minValue, b.minValue);
  }
}
