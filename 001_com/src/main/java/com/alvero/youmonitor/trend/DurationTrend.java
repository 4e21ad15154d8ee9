/*
 * Trend preset for durations: both titles become "Duration" and the unit MS, which is also Trend's
 * default.
 */
package com.alvero.youmonitor.trend;

import com.alvero.core.allocation.units.MeasureUnit;

import org.jetbrains.annotations.NotNull;

public class DurationTrend extends Trend {
  public DurationTrend(@NotNull JsonRecord definition) {
    super(definition);
    setTitle("Duration");
    setShortTitle("Duration");
    setUnit(MeasureUnit.MS);
  }
}
