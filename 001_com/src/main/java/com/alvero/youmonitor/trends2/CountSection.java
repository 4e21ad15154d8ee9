/*
 * A report item preset with name and description "Count" and the absolute unit.
 */
package com.alvero.youmonitor.trends2;

import com.alvero.annotations.NotNull;
import com.alvero.ae.aq.timeline.Unit;

public class CountSection extends ReportItem {
  public CountSection(@NotNull DataInfo spec) {
    super(spec);
    setName("Count");
    setDescription("Count");
    setUnit(Unit.ABSOLUTE);
  }
}
