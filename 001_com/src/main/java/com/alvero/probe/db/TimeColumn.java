/*
 * Supplies time values for frames and per-thread nodes from the source's current options, and
 * builds the matching own-time column. Per-thread times are divided by MICROS_PER_MS here, while
 * per-frame values are returned as given; the scale is MICROS_PER_MS for both. For compressed or
 * JFR databases only the names and descriptions switch to sample wording.
 */
package com.alvero.probe.db;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ExclusiveSizeNode;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfileSource;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ReachabilityTracker;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.ui.ValueDisplayMode;

public class TimeColumn extends Metric {

  public static final String TIME_NAME = "Time (ms)";
  public static final String TIME_DESCRIPTION = "Time spent in the method including time spent in subcalls";
  public static final boolean SUBCALLS_INCLUDED = true;
  public static final int MICROS_PER_MS = 1000;

  @NotNull
  private final ProfileSource profileData;

  private final boolean samplesMode;

  public TimeColumn(@NotNull ProfileSource profileData) {
    super();
    final Database database = profileData.getSource();
    this.profileData = profileData;
    // Evaluated once, from the database the source holds at construction.
    samplesMode = database.isCompressed() || database.isJfr();
  }

  @Nullable2
  public ReachabilityTracker getThreadFilter() {
    // Taken from whatever current options the source holds at call time.
    return profileData.getCurrentOptions().getThreadFilter();
  }

  @Override
  public long getSampleValue(int node) {
    return profileData.getCurrentOptions().getFrameTime(node);
  }

  @Override
  public long getValueFor(@NotNull ProfilingSession session, int nodeIndex) {
    return getSampleValue(nodeIndex);
  }

  @Override
  public long getThreadValue(@NotNull ThreadInfo thread, int nodeIndex) {
    // e.g. a raw node value of 2,500,000 returns 2500, and the division truncates.
    return profileData.getCurrentOptions().getTime(thread.id, nodeIndex) / MICROS_PER_MS;
  }

  @Override
  public long getValueForThread(@NotNull ProfilingSession session, @NotNull ThreadInfo thread, int nodeIndex) {
    return getThreadValue(thread, nodeIndex);
  }

  @Override
  public final long getScale() {
    return MICROS_PER_MS;
  }

  @NotNull
  @Override
  public ValueDisplayMode getValueMode() {
    return ValueDisplayMode.VALUE_AS_IS;
  }

  @NotNull
  @Override
  public String getName() {
    return samplesMode ? "Samples" : TIME_NAME;
  }

  @Override
  @NotNull
  public final String getDescription() {
    return samplesMode ? "In how many samples the stack trace appeared" : TIME_DESCRIPTION;
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  /**
   * Each call builds a new ExclusiveSizeNode over this column, with names chosen by samplesMode.
   */
  public final ExclusiveSizeNode createOwnTimeColumn() {
    final String name;
    final String description;
    if (samplesMode) {
      name = "Own samples";
      description = "In how many samples the stack trace appeared, excluding subcalls";
    } else {
      name = "Own Time (ms)";
      description = "Time spent in the method excluding time spent in subcalls";
    }
    return new ExclusiveSizeNode(profileData.getSource(), this, name, description);
  }
}
