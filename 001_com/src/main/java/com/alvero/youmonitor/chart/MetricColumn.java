/*
 * Describes one metric column. It names the attribute that feeds the column, the metric id that
 * picks its title, unit and merge behaviour, a multiplier for raw samples, and the column's slot
 * index inside each Bucket.
 */
package com.alvero.youmonitor.chart;

import com.alvero.annotations.NotNull;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ae.aq.timeline.Unit;

public class MetricColumn {
  @NotNull public final String attributeKey;
  @NotNull public final String metricId;
  @NotNull public final String fallbackTitle;
  public final long scale;
  public final int index;

  public MetricColumn(@NotNull String attributeKey, @NotNull String metricId, @NotNull String fallbackTitle, long scale, int index) {
    this.attributeKey = attributeKey;
    this.metricId = metricId;
    this.fallbackTitle = fallbackTitle;
    this.scale = scale;
    this.index = index;
  }

  public boolean isCpu() {
    return this.metricId.equals("com.alvero.cpu");
  }

  public boolean isMemory() {
    return this.metricId.equals("com.alvero.memory");
  }

  @NotNull
  String describe() {
    // The CPU and memory ids get fixed titles, and any other id falls back to the stored title.
    switch(this.metricId) {
      case "com.alvero.memory":
        return "All process memory";
      case "com.alvero.cpu":
        return "All process CPU";
      default:
        return this.fallbackTitle;
    }
  }

  /**
   * Timeline.merge adds the values of cumulative columns across timelines instead of overwriting
   * them.
   */
  boolean isCumulative() {
    return this.metricId.equals("com.alvero.memory") || this.isCpu();
  }

  @NotNull
  public Unit getUnit() {
    // Only the CPU and memory ids have a unit, and any other id throws.
    if(this.isCpu()) {
      return Unit.PERCENT;
    } else if(this.isMemory()) {
      return Unit.BYTE;
    } else {
      throw new UnexpectedValueException(this.metricId);
    }
  }
}
