/*
 * Collects the top-level rows of a thread dump and builds the frame list for each thread's stack.
 * Callers add nodes with addThread or addNode in display order, attach stacks from
 * buildStackTrace, and then read getFilteredNodes, which applies the filter to thread rows only.
 * The filter is applied at read time, so setFilter may be called before or after the nodes are
 * added.
 */
package com.alvero.ae.threaddump;

import app.hash.FrameStack;
import app.hash.IntCollection;
import app.hash.IntList;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.allocation.HeapReference;
import com.alvero.marker.Markers;
import com.alvero.marker.PooledMarker;
import com.alvero.support.Utils;
import com.alvero.ui.GraphUtils;
import com.alvero.ui.TextStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class ThreadStackBuilder {

  @NotNull public static final String NO_TRACE_MESSAGE = "Stack trace is not available";

  @NotNull private final ProfilingSession snapshot;
  @NotNull private final ArrayList<StackFrame> nodes = new ArrayList<>();
  @NotNull private Predicate<ThreadItem> filter = Utils.alwaysTrue();
  /**
   * Must be set before stacks are built, because it decides whether the native marker is used to
   * skip frames while walking up the call tree.
   */
  private boolean includeInternal;

  @NotNull
  public static ThreadStackBuilder of(@NotNull ProfilingSession snapshot) {
    return new ThreadStackBuilder(snapshot);
  }

  private ThreadStackBuilder(@NotNull ProfilingSession snapshot) {
    this.snapshot = snapshot;
  }

  @NotNull
  public ThreadStackBuilder setIncludeInternal(boolean includeInternal) {
    this.includeInternal = includeInternal;
    return this;
  }

  @NotNull
  public ThreadStackBuilder setFilter(@NotNull Predicate<ThreadItem> filter) {
    this.filter = filter;
    return this;
  }

  @NotNull
  public ThreadItem addThread(@NotNull ThreadInfo thread) {
    ThreadItem node = addNode(new ThreadItem(thread));
    if (node != null) {
      return node;
    } else {
      throw new IllegalStateException("Method must not return null");
    }
  }

  @NotNull
  public <T extends StackFrame> T addNode(@NotNull T node) {
    this.nodes.add(node);
    return node;
  }

  @NotNull
  public List<StackFrame> buildStackTrace(
      @Nullable ThreadInfo thread, int thisNodeIdx, @Nullable List<? extends HeapReference> monitors) {
    // A non-positive start index means there is no recorded stack, so a single placeholder message
    // is returned.
    if (thisNodeIdx <= 0) {
      MessageItem item = new MessageItem();
      item.getBuilder().append(NO_TRACE_MESSAGE, TextStyle.UNAVAILABLE);
      List<StackFrame> list = List.of(item);
      if (list != null) {
        return list;
      }
    } else {
      IntList chain = new IntList();
      PooledMarker natives = this.snapshot.getColumnCache().newMarker();
      FrameTable tree = this.snapshot.getStackTable();
      PooledMarker excludes = this.includeInternal ? natives : null;
      // Walks upward through findHead from the start frame, after skipping synthetic frames, and
      // stops at a root index, collecting frame indexes in walk order.
      for (int p = tree.skipSynthetic(thisNodeIdx); CallFrame.isNonRootIndex(p); p = GraphUtils.findHead(p, excludes, tree)) {
        // When one index has been collected and both the start frame and the current index p are
        // in the excludes marker, as judged by Markers.containsOrNull, the chain is emptied before
        // p is added.
        if (chain.size() == 1 && Markers.containsOrNull(excludes, thisNodeIdx) && Markers.containsOrNull(excludes, p)) {
          chain.reset();
        }
        chain.add(p);
      }
      int[] nums = chain.toArray();
      if (nums.length == 0) {
        MessageItem item = new MessageItem();
        item.getBuilder().append(NO_TRACE_MESSAGE, TextStyle.UNAVAILABLE);
        List<StackFrame> list = List.of(item);
        if (list != null) {
          return list;
        }
      } else {
        FrameStack lines = tree.buildStack(thisNodeIdx);
        IntCollection recursives = new IntCollection();
        ArrayList<StackFrame> stack = new ArrayList<>();
        for (int i = 0; i < nums.length; i++) {
          int idx = nums[i];
          // A frame whose line number equals the next frame's is folded into that next frame as a
          // recursive index. Example: for a chain a, b, c where a and b have equal numbers, the
          // result is frame b with lock ids [a], then frame c with none.
          if (i < nums.length - 1 && tree.getLineNumber(idx) == tree.getLineNumber(nums[i + 1])) {
            recursives.add(idx);
          } else {
            boolean internal = natives.isSet(idx);
            int line = lines.depthAt(idx);
            stack.add(
                JavaStackFrame.of(this.snapshot, idx).setNative(internal).setLineNumber(line).setLockIds(recursives.isEmpty() ? null : recursives.toArray())
                    .setLock(thread).setMonitors(monitors));
            // The list is cleared after each emitted frame, so folded indexes attach only to the
            // next frame.
            recursives.clear();
          }
        }
        if (stack != null) {
          return stack;
        }
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  @NotNull
  public ArrayList<StackFrame> getFilteredNodes() {
    ArrayList<StackFrame> list = new ArrayList<>(this.nodes.size());
    for (StackFrame n : this.nodes) {
      // Rows that are not threads, such as messages, always pass the filter.
      if (!(n instanceof ThreadItem) || this.filter.test((ThreadItem) n)) {
        list.add(n);
      }
    }
    if (list != null) {
      return list;
    } else {
      throw new IllegalStateException("Method must not return null");
    }
  }
}
