/*
 * Decides whether a row is shown by checking its per-metric values. The constructor requires
 * non-null metrics, and the accept hook casts raw values to Row.
 */
package com.alvero.ak.alloc;

import com.alvero.ak.exceptions.ExceptionCountMetric;
import com.alvero.ak.table.Filter;
import com.alvero.graph.Metric;
import com.alvero.util2.Checks;
import com.alvero.support.SystemProperties;

import org.jetbrains.annotations.NotNull;

final
class NodeAcceptFilter implements Filter {

  /**
   * Setting the system property yjp.accept.all to true makes accepts pass every row.
   */
  private static final boolean acceptAll = SystemProperties.getBoolean("yjp.accept.all", false);

  private final Metric[] specs;

  public NodeAcceptFilter(@NotNull Metric[] specs) {
    Checks.checkNotNullElements(specs);
    this.specs = specs;
  }

  public boolean accepts(@NotNull Row node) {
    return acceptAll || hasNonZeroValue(node, specs);
  }

  /**
   * Rows that are not an AllocationEntry always pass. Otherwise the entry's values must line up
   * one-to-one with the metrics, and any non-zero value accepts it. For example, values [0, 5]
   * pass unless metric 0 is an exception count, which rejects the row at index 0 before 5 is seen.
   */
  public static boolean hasNonZeroValue(@NotNull Row node, Metric[] specs) {
    if (node instanceof AllocationEntry) {
      long[] values = ((AllocationEntry)node).values;

      if (values.length != specs.length) {
        Checks.fail();
      }

      boolean hasNonZero = false;
      for (int i = 0; i < values.length; i++) {
        Metric spec = specs[i];

        if (Math.abs(values[i]) != 0) {
          hasNonZero = true;
          break;
        }

        // a zero exception count in the first column rejects the row
        if (i == 0 && spec instanceof ExceptionCountMetric) {
          return false;
        }
      }
      if (!hasNonZero) {
        return false;
      }
      else {
        return true;
      }
    }
    else {
      return true;
    }
  }

  @Override
  public boolean accept(@NotNull Object rawValue) {
    return accepts(((Row)rawValue));
  }
}
