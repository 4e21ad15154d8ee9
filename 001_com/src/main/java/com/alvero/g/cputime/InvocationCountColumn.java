/*
 * Defines a count column that shows either method invocation counts or sample counts. A flag
 * decides which, and it also sets the name, description and column type. create picks invocation
 * counting for tracing mode, sample counting for sampling mode with samples present, and null
 * otherwise. Thread and node values come from the profile's selection descriptor, and the
 * selection-specific variants ignore their selection argument.
 */
package com.alvero.g.cputime;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.snapshot.ClassSet;
import com.alvero.snapshot.CountColumn;
import com.alvero.snapshot.ModeUtils;
import com.alvero.snapshot.SnapshotSource;
import com.alvero.snapshot.ThreadEntry;
import com.alvero.snapshot.ValueColumn;

public class InvocationCountColumn extends CountColumn {
  public static final String COUNT_NAME = "Count";
  public static final String SAMPLES_NAME = "Samples";
  public static final String INVOCATION_DESCRIPTION = "Method invocation count";
  public static final String SAMPLES_DESCRIPTION = "Sample count";
  public static final boolean DEFAULT_ENABLED = false;
  public static final int UNIT_MULTIPLIER = 1;

  @NotNull
  private final SnapshotSource profile;

  @NotNull
  private final String name;

  @NotNull
  private final String description;

  private final boolean countInvocations;

  private InvocationCountColumn(@NotNull final SnapshotSource profile,
                                @NotNull final String name,
                                @NotNull final String description,
                                final boolean countInvocations) {
    this.profile = profile;
    this.name = name;
    this.description = description;
    this.countInvocations = countInvocations;
  }

  /**
   * Keeps the caller's name but takes the description from the flag.
   */
  public InvocationCountColumn(@NotNull final SnapshotSource profile,
                               @NotNull final String name,
                               final boolean countInvocations) {
    this(profile,
        name,
        countInvocations ? INVOCATION_DESCRIPTION : SAMPLES_DESCRIPTION,
        countInvocations);
  }

  public InvocationCountColumn(@NotNull final SnapshotSource profile,
                               final boolean countInvocations) {
    this(profile,
        countInvocations ? COUNT_NAME : SAMPLES_NAME,
        countInvocations ? INVOCATION_DESCRIPTION : SAMPLES_DESCRIPTION,
        countInvocations);
  }

  @Nullable
  public static InvocationCountColumn create(@NotNull final SnapshotSource profile) {
    final ClassSet selection = profile.getSelection();

    final CpuProfilingMode mode = selection.getCpuProfilingMode();

    // Tracing is checked first, so it always gives invocation counting.
    if (mode == CpuProfilingMode.CPU_MODE_TRACING) {
      return new InvocationCountColumn(profile, true);
    } else if (ModeUtils.isSampling(mode) && selection.hasSamples()) {
      return new InvocationCountColumn(profile, false);
    } else {
      return null;
    }
  }

  @Override
  public long getValue(int threadId) {
    // The same getSampleTotal lookup serves both counting modes.
    return profile.getSelectionDescriptor().getSampleTotal(threadId);
  }

  @Override
  public long getValueFor(@NotNull final ClassSet selection, final int threadId) {
    return getValue(threadId);
  }

  @Override
  public long getValueForNode(@NotNull ThreadEntry node, int threadId) {
    // Passes node.index first and threadId second to the descriptor's getSampleCount.
    return profile.getSelectionDescriptor().getSampleCount(node.index, threadId);
  }

  @Override
  public long getValueForPair(@NotNull ClassSet selection, @NotNull ThreadEntry node, int threadId) {
    return getValueForNode(node, threadId);
  }

  @NotNull
  @Override
  public final String getName() {
    return name;
  }

  @NotNull
  @Override
  public final String getDescription() {
    return description;
  }

  @Override
  public final boolean isTimeBased() {
    return false;
  }

  @Override
  public long getDivisor() {
    // A divisor of 1 leaves counts unscaled.
    return UNIT_MULTIPLIER;
  }

  @Override
  public ValueColumn.ColumnType getColumnType() {
    // Only invocation counting reports CPU_INVOCATION_COUNT; sample counting reports OTHER.
    return countInvocations ? ValueColumn.ColumnType.CPU_INVOCATION_COUNT : ValueColumn.ColumnType.OTHER;
  }
}
