package com.alvero.ae.timeline;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.snapshot.ProfilingSession;

import java.util.Objects;

/**
 * The sample under the pointer in the CPU timeline: a profiling session and a sample table index into its
 * timeline, or none.
 */
public final class SampleSelection {
  /**
   * The one shared empty value, with index -1.
   */
  @NotNull private static final SampleSelection NONE = new SampleSelection(null, -1);

  @Nullable2 private final ProfilingSession snapshot;
  private final int index;

  public SampleSelection(@Nullable2 ProfilingSession snapshot, int index) {
    this.snapshot = snapshot;
    this.index = index;
  }

  @NotNull
  public static SampleSelection none() {
    return NONE;
  }

  public boolean isEmpty() {
    return snapshot == null;
  }

  public int getIndex() {
    return index;
  }

  public int getSampleIndex() {
    return index;
  }

  @NotNull
  public ProfilingSession getSnapshot() {
    // Throws for an empty selection; check isEmpty first.
    return Objects.requireNonNull(snapshot);
  }

  @Override
  public boolean equals(Object o) {
    // Sessions compare by identity, matching identityHashCode in hashCode, so two distinct session
    // objects never make equal selections.
    return o instanceof SampleSelection other && other.snapshot == snapshot && other.index == index;
  }

  @Override
  public int hashCode() {
    return System.identityHashCode(snapshot) * 31 + index;
  }
}
