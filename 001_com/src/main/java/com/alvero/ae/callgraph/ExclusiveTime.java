/*
 * Maps a frame index to a value and derives exclusive views of it. In such a view a frame keeps
 * its own value minus its children's values, clamped at zero, and an index of 0 or below gives 0.
 */
package com.alvero.ae.callgraph;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.ae.methodlist.MethodState;

@FunctionalInterface
public interface ExclusiveTime {

  long get(int stackPtr);

  default ExclusiveTime forGraph(@NotNull ProfilingSession graph) {
    return forGraphFiltered(graph, null);
  }

  default ExclusiveTime forGraphFiltered(
      @NotNull ProfilingSession graph, @Nullable2 MethodState addToEdge) {
    return stackPtr -> {
      if (stackPtr <= 0) return 0;
      long subtract = 0;
      int [] trail = graph.getColumnCache().childFrames(stackPtr, addToEdge);
      // Children come from the column cache, narrowed by the optional edge filter. A value of 100
      // with children of 30 and 50 gives 20; with children of 70 and 50 it gives 0.
      for (int subPtr : trail) subtract += get(subPtr);
      long result = get(stackPtr) - subtract;
      return result >= 0 ? result : 0;
    };
  }

  default ExclusiveTime forGraphByCallees(@NotNull ProfilingSession graph) {
    return stackPtr -> {
      if (stackPtr <= 0) return 0;
      long subtract = 0;
      FrameTable stack = graph.getStackTable();
      // Here children are walked as a sibling chain that ends at -1.
      for (
        int subPtr = stack.firstChildFrame(stackPtr); subPtr != -1;
        subPtr = stack.nextSiblingFrame(subPtr)) subtract += get(subPtr);
      long result = get(stackPtr) - subtract;
      return result >= 0 ? result : 0;
    };
  }
}
