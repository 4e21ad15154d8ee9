/*
 * Row holding one probe type, the method rows under it and their summed time, built anew by
 * CallTreeTable.buildRows each time grouped rows are requested. Equality and hash use only the
 * probe type, so two groups for the same type are equal whatever methods or totals they carry.
 */
package com.alvero.ae.calltree2;

import com.alvero.annotations.NotNull;
import com.alvero.probe.db.ProbeType;

final class MethodGroup implements CallNode {
  @NotNull
  final ProbeType group;
  final long totalTime;
  @NotNull
  final MethodNode[] methods;

  MethodGroup(@NotNull ProbeType group, @NotNull MethodNode[] methods, long totalTime) {
    this.group = group;
    this.totalTime = totalTime;
    this.methods = methods;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o != null && this.getClass() == o.getClass()) {
      MethodGroup that = (MethodGroup)o;
      return this.group.equals(that.group);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return this.group.hashCode();
  }
}
