/*
 * Static helpers over a frame table and over bit markers indexed by frame. They mark the frames of
 * a method, spread marks to descendant frames, drop marks nested under other marks, mark heap
 * entries allocated in marked frames, and print frames as an indented tree. The descendant walks
 * close their temporary markers with try-with-resources. collectInstances returns its marker still
 * open, so the caller owns it.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.marker.PooledMarker;
import com.alvero.allocation.Heap;
import com.alvero.support.Strings;

public final class HeapPaths {
  // in method indexed parent indexes
  public static void pruneNested(final @NotNull FrameTable methodIndex, final @NotNull PooledMarker marker) {
    // Scans from the highest frame down to 1 and unmarks any frame that has a marked ancestor, so
    // only the topmost marks of each chain remain. E.g. with frame 2 and its child 5 marked, 5 is
    // unmarked and 2 stays. The ancestor walk stops at 0, so a mark on frame 0 never prunes
    // anything.
    for (int i = marker.getCapacity() - 1; i > 0; i--) {
      if (!marker.get(i))
        continue;

      int frame = methodIndex.parentFrame(i);
      while (frame != 0) {
        if (marker.get(frame)) {
          marker.unmark(i);
          break;
        }

        frame = methodIndex.parentFrame(frame);
      }
    }
  }

  // in method indexed
  public static @NotNull PooledMarker collectInstances(final @NotNull ProfileData profile, final @NotNull MethodInfo reference) {
    // An index of -1 means no bound. The range then defaults to frames 1 through methodCount - 1,
    // both included.
    final int from = reference.getStartIndex() == -1 ? 1 : reference.getStartIndex();
    final int to = reference.getEndIndex() == -1 ? (profile.getMethodCount() - 1) : reference.getEndIndex();

    final PooledMarker marker = profile.createSummary();
    profile.getFrameTable().markFrames(marker, reference.getIndex(), from, to);
    return marker;
  }

  public static void markInstances(final @NotNull ProfileData profile, final @NotNull MethodInfo reference, final @NotNull PooledMarker marker) {
    final int from = reference.getStartIndex() == -1 ? 1 : reference.getStartIndex();
    final int to = reference.getEndIndex() == -1 ? (profile.getMethodCount() - 1) : reference.getEndIndex();

    final FrameTable methodIndex = profile.getFrameTable();
    for (int i = from; i <= to; i++) {
      // Compares methods by identity and skips frames the profile reports as visited.
      if (methodIndex.getMethod(i) == reference && !profile.isVisited(i)) marker.mark(i);
    }
  }

  // in method indexed
  public static void markMembers(final @NotNull MemPartMarker memPart,
                                 final @NotNull PooledMarker source,
                                 final @Nullable2 ThreadInfo thread,
                                 final @NotNull MemPartMarker target) {
    final Heap heap = memPart.getMemPart();
    new ChunkedRunner() {
      @Override
      protected boolean processIndex(final int index) {
        // A heap index is marked in target when its allocation frame is known (not -1) and marked
        // in source, and, if a thread is given, the index was allocated by that thread's id.
        final int code = heap.getAllocationFrame(index);
        if (code != -1 && source.get(code) && (thread == null || thread.id == heap.getThreadId(index))) {
          target.mark(index);
        }
        return true;
      }
    }.forEachRange(memPart);
  }

  // in method indexed
  public static void markDescendants(final @NotNull ProfileData profile, final @NotNull PooledMarker marker) {
    // Copies the starting marks first because the walk adds marks to the same marker; iterating
    // the copy keeps the start set fixed while the marker grows.
    try (final PooledMarker orig = profile.createSummary()) {
      orig.union(marker);

      // Every node the walker visits from each starting frame is marked in the caller's marker.
      final GraphWalker walker = new GraphWalker(profile.getFrameTable()) {
        @Override
        public void visit(final int node) {
          marker.mark(node);
        }
      };
      BitIterator it = orig.iterator();
      while (it.advance()) {
        walker.traverse(it.current());
      }
    }
  }

  /** The same walk over a given frame table; the starting marks are copied from the marker. */
  public static void markDescendants(final @NotNull FrameTable frames, final @NotNull PooledMarker marker) {
    // The copy serves the same purpose as in the overload above: it fixes the start set while
    // marks are added to the original.
    try (final PooledMarker orig = marker.copy()) {
      final GraphWalker walker = new GraphWalker(frames) {
        @Override
        public void visit(final int node) {
          marker.mark(node);
        }
      };
      BitIterator it = orig.iterator();
      while (it.advance()) {
        walker.traverse(it.current());
      }
    }
  }

  public static String describeAllocation(final @NotNull MethodInfo mi, final boolean column) {
    // Special roots show their own name. Own-line frames and method frames get either a long
    // column title or a short label.
    if (mi.isSpecialRoot)
      return mi.getName();

    if (mi.isOwn) {
      return column ? "Objects allocated in particular source code line" : "Allocated in line";
    } else {
      return column
                ? "Objects allocated in method '" + mi.getOwner().getFullName() + "." + mi.getName() + mi.getSignature().getParameterList() + "'"
                : "Allocated in '" + mi.getName() + "()'";
    }
  }

  private static void appendTree(final @NotNull StringBuilder builder, final @NotNull FrameTable methodIndex, final int index, final int padding) {
    // Frame 0 prints as the root. Other frames are indented two spaces per depth level and show
    // their index and method.
    if (index == 0)
      builder.append("<Root>\n");
    else {
      Strings.appendRepeated(builder, ' ', padding * 2);
      builder.append(index).append(' ').append(methodIndex.requireMethod(index)).append('\n');
    }

    // Recurses over children through first-child and next-sibling links until -1, so the recursion
    // is as deep as the tree.
    for (int i = methodIndex.firstChildFrame(index); i != -1; i = methodIndex.nextSiblingFrame(i)) appendTree(builder, methodIndex, i, padding + 1);
  }

  /**
   * Starts at frame 0 with padding 0, so the root's children are indented by 2 spaces.
   */
  public static @NotNull String dumpTree(final @NotNull FrameTable methodIndex) {
    final StringBuilder builder = new StringBuilder();
    appendTree(builder, methodIndex, 0, 0);
    return builder.toString();
  }
}
