/*
 * Applies the same non-zero test as NodeAcceptFilter, but reads each value from the metric: the
 * row's sample value when no thread record is given, and the value for that record otherwise.
 */
package com.alvero.ak.alloc;

import com.alvero.ak.exceptions.ExceptionCountMetric;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.Metric;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public
class RowValueChecker {

  public
  static boolean hasNonZeroValue(@Nullable ThreadRecord entry, int row, @NotNull Metric[] specs) {

    boolean hasNonZero = false;
    for (int i = 0; i < specs.length; i++) {
      Metric spec = specs[i];

      long value = entry == null ? spec.getSampleValue(row) : spec.getValueFor(entry, row);

      if (Math.abs(value) != 0) {
        hasNonZero = true;
        break;
      }

      // a zero exception count in the first column rejects the row
      if (i == 0 && spec instanceof ExceptionCountMetric) return false;
    }

    // An empty metric array gives false.
    return hasNonZero;
  }
}
