/*
 * Metric that turns a child metric's row values into exclusive ones. It subtracts the child's
 * values on the row's child rows, which it gets from the session's column cache. Scale and value
 * mode come from the child, and name and description come from the constructor. The overloads
 * without a session use the state of the Database passed in.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.ValueDisplayMode;
import com.alvero.ae.methodlist.MethodState;

public class ExclusiveSizeNode extends Metric {
  @NotNull
  public final Metric child;
  @NotNull
  private final String nodeName;
  @NotNull
  private final String description;
  @NotNull
  private final Database graph;

  public ExclusiveSizeNode(final @NotNull Database graph, final @NotNull Metric child, final @NotNull String name, final @NotNull String desc) {
    this.graph = graph;
    this.child = child;
    this.nodeName = name;
    this.description = desc;

    // The child must not itself be an ExclusiveSizeNode; otherwise the precondition fails at
    // construction.
    Preconditions2.requireFalse(child instanceof ExclusiveSizeNode);
  }

  @Override
  public final long getSampleValue(int index) {
    return getValueFor(graph.getState(), index);
  }

  @Override
  public long getValueFor(final @NotNull ProfilingSession session, int index) {
    // Row 0 is left out of exclusive values and reports 0.
    if (index == 0) return 0;

    // subtract the values of the child rows
    long exclusiveValue = 0;
    for (final int sub : session.getColumnCache().getChildRows(index, getSubtractionFilter())) {
      exclusiveValue += child.getValueFor(session, sub);
    }

    // Example: a child value of 100 on the row, with child rows of 30 and 50, gives 20. If the
    // child rows add up to more than the row's own value, the result is clamped to 0.
    final long value = child.getValueFor(session, index) - exclusiveValue;
    if (value < 0) return 0;

    return value;
  }

  /**
   * Null passes no filter to getChildRows; a subclass can override this to limit which child rows
   * are subtracted.
   */
  protected MethodState getSubtractionFilter() {
    return null;
  }

  @Override
  public final long getThreadValue(final @NotNull ThreadInfo thread, int index) {
    return getValueForThread(graph.getState(), thread, index);
  }

  @Override
  public long getValueForThread(final @NotNull ProfilingSession session, final @NotNull ThreadInfo thread, int index) {
    // Works like getValueFor per thread, with the same rule for row 0 and the same clamping.
    if (index == 0) return 0;

    // same as in getValueFor()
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
    // Reported as unavailable whatever the child reports.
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
