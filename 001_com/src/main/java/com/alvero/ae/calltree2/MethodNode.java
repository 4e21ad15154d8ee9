/*
 * Mutable row that CallTreeTable.collectMethods fills while adding up probe nodes: time, count and
 * callers grow with each merged node, and rowId with maxTime track the longest event. Equality and
 * hash use only the final name and probe type, so the later changes to these counters leave the
 * hash unchanged.
 */
package com.alvero.ae.calltree2;

import app.hash.IntList;

import com.alvero.annotations.NotNull;
import com.alvero.probe.db.ProbeType;
import com.alvero.support.Utils;

public final class MethodNode implements CallNode {
  @NotNull
  public final String methodName;
  @NotNull
  public final ProbeType group;
  @NotNull
  public final IntList callers;
  public long time;
  public long count;
  /**
   * Zero means no event has been chosen yet; collectMethods replaces it on the first node and
   * whenever a longer event appears.
   */
  public int rowId;
  public long maxTime;

  public MethodNode(@NotNull String methodName, @NotNull ProbeType group) {
    this.callers = new IntList(1);
    this.rowId = 0;
    this.methodName = methodName;
    this.group = group;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o != null && this.getClass() == o.getClass()) {
      MethodNode that = (MethodNode)o;
      if (!this.methodName.equals(that.methodName)) {
        return false;
      } else {
        return this.group.equals(that.group);
      }
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return Utils.hashOfPair(this.methodName, this.group);
  }
}
