/*
 * A metric for a node's own weight: the base metric's value at a column minus the base values of
 * its children in the profiling context's source tree, floored at 0. Ratio and value format come
 * from the base metric, while name and tooltip are fixed at construction.
 */
package com.alvero.graph;

import com.alvero.ui.ValueFormat;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

public class ExclusiveWeight extends Metric {
  @NotNull
  private final Database dominatorTree;
  @NotNull
  public final Metric baseNode;

  @NotNull
  private final String displayName;
  @NotNull
  private final String tooltipText;

  public ExclusiveWeight(@NotNull Database dominatorTree,
                         @NotNull Metric base,
                         @NotNull String name,
                         @NotNull String desc) {
    // Wrapping another ExclusiveWeight is reported as an assertion failure.
    if (base instanceof ExclusiveWeight) {
      Checks.assertionFailed();
    }
    this.dominatorTree = dominatorTree;
    this.baseNode = base;

    displayName = name;
    tooltipText = desc;
  }

  @Override
  public final long getSampleValue(int column) {
    // Column 0 always reads 0.
    if (column == 0) return 0;
    ProfilingContext state = dominatorTree.getState();
    long childrenValue = 0;
    int[] cnodes = state.getSources().getChildren(column, createChildFilter());
    for (int childCol : cnodes) {
      childrenValue += baseNode.getSampleValue(childCol);
    }
    long nodeValue = baseNode.getSampleValue(column);
    // Example: a node of 100 with children of 30 and 50 gives 20, and children summing to 120 give
    // 0 instead of -20.
    long r = nodeValue - childrenValue;
    if (r < 0) return 0;
    return r;
  }

  /**
   * The result is passed to getChildren to choose which children are subtracted; this class passes
   * null.
   */
  protected com.alvero.ak.alloc.AllocationContext createChildFilter() {
    return null;
  }

  @Override
  public final long getValueFor(@NotNull ThreadRecord sourceTreeSamples, int column) {
    // Same computation as getSampleValue, but it reads the base metric for one thread record's
    // samples.
    if (column == 0) return 0;
    ProfilingContext state = dominatorTree.getState();
    long childrenValue = 0;
    int[] cnodes = state.getSources().getChildren(column, createChildFilter());
    for (int childCol : cnodes) {
      childrenValue += baseNode.getValueFor(sourceTreeSamples, childCol);
    }
    long nodeValue = baseNode.getValueFor(sourceTreeSamples, column);
    long r = nodeValue - childrenValue;
    if (r < 0) return 0;
    return r;
  }

  @Override
  public final long getRatio() {
    return baseNode.getRatio();
  }

  @Override
  @NotNull
  public final ValueFormat getValueFormat() {
    return baseNode.getValueFormat();
  }

  @NotNull
  @Override
  public final String getName() {
    return displayName;
  }

  @NotNull
  @Override
  public final String getTooltipText() {
    return tooltipText;
  }

  @Override
  public final boolean isSummable() {
    return false;
  }

  @NotNull
  public final Metric getBaseNode() {
    return baseNode;
  }

  @Override
  public final Metric.AggregationType getKind() {
    return Metric.AggregationType.OWN_WEIGHT;
  }
}
