/*
 * Presents the object counts of an ObjectCountMetric as a per-second rate. Every value, overall or
 * per thread, is read straight from the wrapped metric. The rate comes from the scale that
 * setDuration fixes from the profile's allocation duration. The name and description switch on the
 * allocation mode.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.RawValueMetric;
import com.alvero.snapshot.ThreadInfo;

public final class AllocationRateMetric extends RawValueMetric {
  @NotNull
  private final ObjectCountMetric counts;

  @NotNull
  private final AllocationMode kind;

  /**
   * Duration in seconds, returned as the scale. It stays 0 until setDuration runs.
   */
  private long total;

  public AllocationRateMetric(@NotNull ObjectCountMetric counts, @NotNull AllocationMode kind) {
    this.counts = counts;
    this.kind = kind;
  }

  public void setDuration(@NotNull ProfileData data) {
    // Clamped to at least 1: a session reported as lasting 0 seconds gives scale 1, so after this
    // call the scale is never 0.
    total = Math.max(1L, data.getAllocationDurationSec());
  }

  @Override
  public long getScale() {
    return total;
  }

  @Override
  public long getSampleValue(int nid) {
    return counts.getSampleValue(nid);
  }

  @Override
  public long getValueFor(@NotNull ProfilingSession session, int nid) {
    return getSampleValue(nid);
  }

  @Override
  public long getThreadValue(@NotNull ThreadInfo thread, int nid) {
    return counts.getThreadValue(thread, nid);
  }

  @Override
  public long getValueForThread(@NotNull ProfilingSession session, @NotNull ThreadInfo thread, int nid) {
    return getThreadValue(thread, nid);
  }

  @NotNull
  public static String rateName(@NotNull AllocationMode kind) {
    // ALVERO snapshots count objects, while JFR snapshots count samples, so the unit in the name
    // differs.
    switch (kind) {
      case ALVERO:
        return "Objects / sec";
      case JFR:
        return "Samples / sec";
    }
    throw new MatchException(null, null);
  }

  @Override
  @NotNull
  public String getName() {
    return rateName(kind);
  }

  @NotNull
  public static String rateDescription(@NotNull AllocationMode kind) {
    switch (kind) {
      case ALVERO:
        return "Average number of objects created per second during this allocation profiling session\n" +
               "(i.e. the number of objects divided by the session duration)";
      case JFR:
        return "Average number of object allocation samples per second";
    }
    throw new MatchException(null, null);
  }

  @Override
  @NotNull
  public String getDescription() {
    return rateDescription(kind);
  }

  /**
   * Unlike the count and size metrics, which report true, this one reports itself as unavailable.
   */
  @Override
  public boolean isAvailable() {
    return false;
  }
}
