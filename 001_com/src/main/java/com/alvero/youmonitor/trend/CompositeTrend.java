/*
 * Groups child trends under one parent trend, keeping them in insertion order; children must share
 * the parent's measure unit.
 */
package com.alvero.youmonitor.trend;

import com.alvero.util2.Checks;

import java.util.ArrayList;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CompositeTrend extends Trend {
  private final @NotNull ArrayList<Trend> trends = new ArrayList<>(2);

  public CompositeTrend(@NotNull JsonRecord definition) {
    super(definition);
  }

  public final void add(@NotNull Trend trend) {
    // A child whose unit differs from this trend's own unit triggers Checks.fail().
    if (getUnit() != trend.getUnit()) Checks.fail();
    trends.add(trend);
  }

  public final @NotNull ArrayList<? extends Trend> getTrends() {
    return trends;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    CompositeTrend that = (CompositeTrend) o;
    // Equality compares only the child lists, element by element in order; the base Trend fields
    // play no part.
    return Objects.equals(trends, that.trends);
  }

  @Override
  public int hashCode() {
    return Objects.hash(trends);
  }
}
