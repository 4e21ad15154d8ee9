/*
 * Supplies invocation counts for tracing sessions, or sample counts for sampling sessions that are
 * recording, reading per-frame and per-thread values from the source's current options. create()
 * picks the variant from the current session's CPU mode. The boolean chosen there sets the default
 * name, description and aggregation.
 */
package com.alvero.probe.db;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfileSource;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.RawValueMetric;
import com.alvero.snapshot.ThreadInfo;

public class CountColumn extends RawValueMetric {

  public static final String COUNT_NAME = "Count";
  public static final String SAMPLES_NAME = "Samples";
  public static final String COUNT_DESCRIPTION = "Method invocation count";
  public static final String SAMPLES_DESCRIPTION = "Sample count";
  public static final boolean DEFAULT_SAMPLING = false;
  public static final int DEFAULT_STEP = 1;

  @NotNull
  private final ProfileSource snapshot;

  @NotNull
  private final String metricName, metricDescription;

  private final boolean invocationCounts;

  /**
   * All constructors end here; name and description are taken as given.
   */
  private CountColumn(@NotNull ProfileSource snapshot, @NotNull String name, @NotNull String description, boolean invocationCounts) {
    this.snapshot = snapshot;
    metricName = name;
    metricDescription = description;
    this.invocationCounts = invocationCounts;
  }

  public CountColumn(@NotNull ProfileSource snapshot, @NotNull String name, boolean invocationCounts) {
    this(snapshot, name, invocationCounts ? COUNT_DESCRIPTION : SAMPLES_DESCRIPTION, invocationCounts);
  }

  public CountColumn(@NotNull ProfileSource snapshot, boolean invocationCounts) {
    this(snapshot, invocationCounts ? COUNT_NAME : SAMPLES_NAME, invocationCounts ? COUNT_DESCRIPTION : SAMPLES_DESCRIPTION, invocationCounts);
  }

  /**
   * Returns null for any other CPU mode, and for sampling that is not recording, so callers must
   * handle a missing column.
   */
  @Nullable2
  public static CountColumn create(@NotNull ProfileSource snapshot) {
    final ProfilingSession current = snapshot.getCurrent();
    final CpuProfilingMode cpuMode = current.getCpuMode();
    if (cpuMode == CpuProfilingMode.CPU_MODE_TRACING) {
      return new CountColumn(snapshot, true);
    }
    if (cpuMode == CpuProfilingMode.CPU_MODE_SAMPLING && current.isRecording()) {
      return new CountColumn(snapshot, false);
    }
    // no count column for other modes
    return null;
  }

  /**
   * Per-frame total over all threads; getValueFor ignores its session and returns the same value.
   */
  @Override
  public long getSampleValue(int node) {
    return snapshot.getCurrentOptions().getFrameSamples(node);
  }

  @Override
  public long getValueFor(@NotNull ProfilingSession session, int nodeIndex) {
    return getSampleValue(nodeIndex);
  }

  @Override
  public long getThreadValue(@NotNull ThreadInfo thread, int nodeIndex) {
    // Per-thread value, looked up by the thread's id and the node index.
    return snapshot.getCurrentOptions().getSamples(thread.id, nodeIndex);
  }

  @Override
  public long getValueForThread(@NotNull ProfilingSession session, @NotNull ThreadInfo thread, int nodeIndex) {
    return getThreadValue(thread, nodeIndex);
  }

  @NotNull
  @Override
  public final String getName() {
    return metricName;
  }

  @NotNull
  @Override
  public final String getDescription() {
    return metricDescription;
  }

  @Override
  public final boolean isAvailable() {
    // Always false, while TimeColumn reports true.
    return false;
  }

  /**
   * Scale 1: counts are shown without conversion.
   */
  @Override
  public long getScale() {
    return 1L;
  }

  /**
   * Only invocation counts use the CPU invocation aggregation; sample counts fall under OTHER.
   */
  @Override
  public Metric.Aggregation getAggregation() {
    return invocationCounts ? Metric.Aggregation.CPU_INVOCATION_COUNT : Metric.Aggregation.OTHER;
  }
}
