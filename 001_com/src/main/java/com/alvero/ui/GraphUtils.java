package com.alvero.ui;

import app.hash.IntBuffer;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.marker.Markers;
import com.alvero.marker.PooledMarker;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.MethodInfo;
import com.alvero.support.ArrayUtil;
import com.alvero.util2.Checks;
import com.alvero.util2.UnsupportedOsException;

/**
 * Frame tree walks over the snapshot model's frame table: what {@link ReachabilityUtils} does for
 * the graph model's table.
 */
public final class GraphUtils {
  private GraphUtils() {
  }

  /**
   * Node 0 and unmarked nodes give their direct children. A marked node is expanded through marked
   * descendants and gives the unmarked ones it reaches. Constructors and own-time frames are left
   * out.
   */
  @NotNull
  public static int[] collectReachable(int frame, @NotNull FrameTable frames, @Nullable2 PooledMarker marks) {
    // A leaf frame gives an empty array whatever the marks are.
    int firstChild = frames.firstChildFrame(frame);
    if (firstChild == -1) {
      return ArrayUtil.EMPTY_INT_ARRAY;
    }
    IntBuffer result = new IntBuffer();

    // Node 0 is never expanded, even when marked, and with no marker every frame counts as
    // unmarked.
    if (frame != 0 && marks != null && marks.isMarked(frame)) {
      // Depth-first through the marked frames. Each marked child is pushed and expanded in turn,
      // and only unmarked children reach the result.
      IntBuffer stack = new IntBuffer(512);
      stack.add(frame);
      while (!stack.isEmpty()) {
        int top = stack.removeAt(stack.size() - 1);
        for (int child = frames.firstChildFrame(top); child != -1; child = frames.nextSiblingFrame(child)) {
          // Frames past the marker capacity are out of the marks' range and are left out.
          if (child >= marks.getCapacity()) {
            continue;
          }
          MethodInfo method = frames.getMethod(child);
          // This check runs before the mark check, so a marked constructor or own-time frame is
          // neither expanded nor returned.
          if (method.isInit || method.isOwn) {
            continue;
          }
          if (marks.isMarked(child)) {
            stack.add(child);
          } else {
            result.add(child);
          }
        }
      }
    } else {
      for (int child = firstChild; child != -1; child = frames.nextSiblingFrame(child)) {
        // With no marker every child is kept; with one, only children below its capacity.
        if (marks == null || child < marks.getCapacity()) {
          MethodInfo method = frames.getMethod(child);
          if (!method.isInit && !method.isOwn) {
            result.add(child);
          }
        }
      }
    }
    return result.toArray();
  }

  /**
   * The outermost of the marked ancestors that follow the frame without a gap, or its parent (which
   * may be 0) when the parent is not marked.
   */
  public static int findHead(int frame, @Nullable2 PooledMarker marks, @NotNull FrameTable frames) {
    // Only non-root frames are accepted; any other index throws.
    if (!CallFrame.isNonRootIndex(frame)) {
      throw new UnsupportedOsException(frame);
    }
    int outermost = -1;
    int parent = frames.parentFrame(frame);
    // Climbs while the parent is marked and is not node 0. Example: parents 4 and 3 marked, then 2
    // unmarked, gives 3; if 4 is unmarked, 4 is the answer.
    while (parent != 0 && Markers.hasMarker(marks, parent)) {
      outermost = parent;
      parent = frames.parentFrame(parent);
    }
    if (outermost != -1) {
      // hasMarker and isMarked must agree on the head found; a mismatch goes to Checks.fail.
      if (!marks.isMarked(outermost)) {
        Checks.fail();
      }
    } else {
      // With no marked parent the parent itself is returned, which is 0 for a frame right under
      // the root.
      outermost = parent;
    }
    return outermost;
  }
}
