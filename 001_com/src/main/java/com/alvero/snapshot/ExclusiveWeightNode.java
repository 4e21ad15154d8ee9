/*
 * Metric that computes exclusive row values from a child metric. It subtracts the sum of the
 * child's values on the row's child rows, taken from the session's column cache, and clamps
 * negative results to 0. It holds no Database, so only the methods that take a session return
 * values. The sample and thread overloads without a session throw.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.ValueDisplayMode;
import com.alvero.ae.methodlist.MethodState;

public class ExclusiveWeightNode extends Metric {  /* wraps a metric and subtracts the sum of its child rows */
  @NotNull
  public final Metric child;
  @NotNull
  private final String nodeName;
  @NotNull
  private final String description;

  public ExclusiveWeightNode(final @NotNull Metric child, final @NotNull String name, final @NotNull String desc) {
    this.child = child;
    this.nodeName = name;
    this.description = desc;

    Preconditions2.requireFalse(child instanceof ExclusiveWeightNode);
  }

  @Override
  public final long getSampleValue(final int index) {
    // Callers must pass a session through getValueFor instead.
    throw new UnsupportedOperationException();
  }

  @Override
  public long getValueFor(final @NotNull ProfilingSession session, final int index) {
    // Row 0 never gets an exclusive value and reports 0.
    if (index == 0) return 0;

    long exclusive = 0;
    for (final int sub : session.getColumnCache().getChildRows(index, getSubtractionFilter())) {
      exclusive += child.getValueFor(session, sub);
    }

    // E.g. a child value of 10 with child rows of 4 and 9 gives -3, which is clamped to 0; with
    // child rows of 4 and 3 it gives 3.
    long value = child.getValueFor(session, index) - exclusive;
    return value < 0 ? 0 : value;
  }

  /**
   * Null passes no filter to getChildRows; overriding this changes which child rows are
   * subtracted.
   */
  protected @Nullable2 MethodState getSubtractionFilter() {
    return null;
  }

  @Override
  public final long getThreadValue(final @NotNull ThreadInfo thread, final int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public long getValueForThread(final @NotNull ProfilingSession session, final @NotNull ThreadInfo thread, int index) {
    // Works like getValueFor per thread, with the same rule for row 0 and the same clamping.
    if (index == 0) return 0;

    long exclusive = 0;
    for (final int sub : session.getColumnCache().getChildRows(index, getSubtractionFilter())) {
      exclusive += child.getValueForThread(session, thread, sub);
    }

    long value = child.getValueForThread(session, thread, index) - exclusive;
    return value < 0 ? 0 : value;
  }

  @Override
  public final long getScale() {
    return child.getScale();
  }

  @Override
  public final @NotNull ValueDisplayMode getValueMode() {
    return child.getValueMode();
  }

  @NotNull
  @Override
  public final String getName() {
    return nodeName;
  }

  @NotNull
  @Override
  public final String getDescription() {
    return description;
  }

  @Override
  public final boolean isAvailable() {
    return false;
  }

  public final @NotNull Metric getChild() {
    return child;
  }

  @Override
  public final Metric.Aggregation getAggregation() {
    return Metric.Aggregation.OWN_WEIGHT;
  }
}
