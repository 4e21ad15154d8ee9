/*
 * A report item preset with name and description "Duration" and millisecond units.
 */
package com.alvero.youmonitor.trends2;

import com.alvero.annotations.NotNull;
import com.alvero.ae.aq.timeline.Unit;

public class DurationSection extends ReportItem {
  public DurationSection(@NotNull DataInfo spec) {
    super(spec);
    setName("Duration");
    setDescription("Duration");
    setUnit(Unit.MS);
  }
}
