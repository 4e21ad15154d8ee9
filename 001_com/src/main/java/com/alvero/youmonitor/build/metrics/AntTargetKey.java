/*
 * Event counter keyed by one Ant target name. The base class receives the AntTargetRecord class
 * and the target. extractName hands each record's name back to the base through targetName.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.ant.AntTargetRecord;
import com.alvero.youmonitor.trend.EventCounter;

import org.jetbrains.annotations.NotNull;

public class AntTargetKey extends EventCounter {

  public AntTargetKey(@NotNull String target) {
    super(AntTargetRecord.class, target);
  }

  @NotNull
  protected String targetName(@NotNull AntTargetRecord record) {
    return record.name;
  }

  @NotNull
  @Override
  protected String extractName(@NotNull MeasurableRecord measurable) {
    // The cast throws ClassCastException if given any record that is not an AntTargetRecord.
    return targetName((AntTargetRecord) measurable);
  }
}
