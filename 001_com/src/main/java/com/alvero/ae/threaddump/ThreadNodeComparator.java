package com.alvero.ae.threaddump;

import com.alvero.support.Utils;
import com.alvero.ae.statistics.ThreadState;

import java.util.Comparator;

/**
 * Provides the sort behavior for a thread tree.
 *
 * Orders thread items by state, then by name ignoring case.
 */
public final class ThreadNodeComparator implements Comparator<StackFrame> {
  /**
   * A pair where either side is not a ThreadItem compares equal, leaving its relative order to the
   * sort.
   */
  public int compareNodes(StackFrame a, StackFrame b) {
    if (a instanceof ThreadItem && b instanceof ThreadItem) {
      ThreadState s1 = ThreadState.fromJvmState(((ThreadItem)a).getState());
      ThreadState s2 = ThreadState.fromJvmState(((ThreadItem)b).getState());
      // States are ordered by their enum declaration position, not by the raw code.
      int cmp = Utils.compare(s1.ordinal(), s2.ordinal());
      return cmp != 0 ? cmp : ((ThreadItem)a).getName().compareToIgnoreCase(((ThreadItem)b).getName());
    }
    return 0;
  }

  @Override
  public int compare(StackFrame a, StackFrame b) {
    return compareNodes(a, b);
  }
}
