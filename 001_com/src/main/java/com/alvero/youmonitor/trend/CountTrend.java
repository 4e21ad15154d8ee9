/*
 * Trend preset for counts: the constructor fixes both titles to "Count" and the unit to ABSOLUTE.
 */
package com.alvero.youmonitor.trend;

import com.alvero.core.allocation.units.MeasureUnit;

import org.jetbrains.annotations.NotNull;

public class CountTrend extends Trend {
  public CountTrend(@NotNull JsonRecord definition) {
    super(definition);
    setTitle("Count");
    setShortTitle("Count");
    setUnit(MeasureUnit.ABSOLUTE);
  }
}
