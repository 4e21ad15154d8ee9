/*
 * A report item that groups other report items sharing its unit. addTrend checks that the child's
 * unit equals this item's unit and then appends it. getTrends exposes the list, and equality and
 * hash depend only on the grouped items.
 */
package com.alvero.youmonitor.trends2;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

import java.util.ArrayList;
import java.util.Objects;

public class CompositeTrend extends ReportItem {
  @NotNull private final ArrayList<ReportItem> trends = new ArrayList<>(2);

  public CompositeTrend(@NotNull DataInfo value) {
    super(value);
  }

  public final void addTrend(@NotNull ReportItem trend) {
    // Compared against this item's unit as it is at call time, so any setUnit call belongs before
    // children are added; children already in the list are not rechecked later.
    Preconditions2.requireEqual(getUnit(), trend.getUnit());
    trends.add(trend);
  }

  public final @NotNull ArrayList<ReportItem> getTrends() {
    return trends;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CompositeTrend that = (CompositeTrend)o;
    return Objects.equals(trends, that.trends);
  }

  @Override
  public int hashCode() {
    return Objects.hash(trends);
  }
}
