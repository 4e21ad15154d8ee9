/*
 * Holds the CallRow rows that share one kind together with their summed totalTime, computed when
 * the group is built. Equality and hash use only the kind, so two groups for the same kind are
 * equal whatever their children or totals.
 */
package com.alvero.ak.calls;

import com.alvero.query.QueryKind;

import org.jetbrains.annotations.NotNull;

final class NodeGroup implements Row {
  @NotNull final QueryKind groupKey;
  final long totalTime;
  @NotNull final CallRow[] children;

  NodeGroup(
      @NotNull QueryKind method,
      @NotNull CallRow[] insertStatements,
      long sumExecutionTime) {
    this.groupKey = method;
    this.totalTime = sumExecutionTime;
    this.children = insertStatements;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o != null && this.getClass() == o.getClass()) {
      NodeGroup methodGroup = (NodeGroup) o;
      return !this.groupKey.equals(methodGroup.groupKey) ? false : true;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return this.groupKey.hashCode();
  }
}
