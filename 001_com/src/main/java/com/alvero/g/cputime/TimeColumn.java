/*
 * Defines the total-time column, which reads times from the profile's selection descriptor and
 * relabels itself as a sample column for sample-based or JFR sources. It also builds the matching
 * own-time column from the same source and this column, with labels chosen by the same mode.
 */
package com.alvero.g.cputime;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.Baseline;
import com.alvero.snapshot.ClassSet;
import com.alvero.snapshot.DatabaseTable;
import com.alvero.snapshot.OwnTimeColumn;
import com.alvero.snapshot.SnapshotSource;
import com.alvero.snapshot.ThreadEntry;
import com.alvero.snapshot.ValueColumn;
import com.alvero.ui.ValueFormat;

public class TimeColumn extends ValueColumn {
  public static final String TIME_NAME = "Time (ms)";
  public static final String TIME_DESCRIPTION = "Time spent in the method including time spent in subcalls";
  public static final boolean IS_TIME_BASED = true;
  public static final int MICROS_PER_MILLI = 1000;

  @NotNull
  private final SnapshotSource profile;

  private final boolean samplesMode;

  public TimeColumn(@NotNull final SnapshotSource profile) {
    final DatabaseTable table = profile.getSource();

    this.profile = profile;
    // The mode is fixed at construction from the source table and drives every name and
    // description below.
    this.samplesMode = table.isSampleBased() || table.isJfr();
  }

  @Nullable
  public Baseline getBaseline() {
    return profile.getSelectionDescriptor().getBaseline();
  }

  @Override
  public long getValue(int threadId) {
    // Totals are passed through as the descriptor returns them, while per-node values below are
    // divided by 1000 here.
    return profile.getSelectionDescriptor().getTimeTotal(threadId);
  }

  @Override
  public long getValueFor(@NotNull final ClassSet selection, final int threadId) {
    return getValue(threadId);
  }

  @Override
  public long getValueForNode(@NotNull ThreadEntry node, int threadId) {
    // This is integer division, so a time of 1999 becomes 1.
    return profile.getSelectionDescriptor().getTime(node.index, threadId) / 1000;
  }

  @Override
  public long getValueForPair(@NotNull ClassSet selection, @NotNull ThreadEntry node, int threadId) {
    return getValueForNode(node, threadId);
  }

  @Override
  public final long getDivisor() {
    return MICROS_PER_MILLI;
  }

  @NotNull
  @Override
  public ValueFormat getValueFormat() {
    return ValueFormat.VALUE_AS_IS;
  }

  @NotNull
  @Override
  public String getName() {
    // In samples mode the name is InvocationCountColumn's sample name, so both columns carry the
    // same label.
    return samplesMode ? InvocationCountColumn.SAMPLES_NAME : TIME_NAME;
  }

  @NotNull
  @Override
  public final String getDescription() {
    return samplesMode ?
        "In how many samples the stack trace appeared"
        : TIME_DESCRIPTION;
  }

  @Override
  public boolean isTimeBased() {
    return IS_TIME_BASED;
  }

  /**
   * Each call builds a new OwnTimeColumn, with its name and description picked by samplesMode.
   */
  public final OwnTimeColumn getOwnTimeColumn() {
    return new OwnTimeColumn(
        profile.getSource(),
        this,
        samplesMode ? "Own samples" : "Own Time (ms)",
        samplesMode ?
            "In how many samples the stack trace appeared, excluding subcalls"
            : "Time spent in the method excluding time spent in subcalls");
  }
}
