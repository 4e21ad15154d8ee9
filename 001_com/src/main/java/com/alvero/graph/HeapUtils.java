/*
 * Static helpers over a snapshot's frame graph and heap markers. They mark class instances,
 * reachable nodes and instances of an allocation set, trim a marked set to its topmost nodes, and
 * render the frame tree or an allocation description as text. Markers from createMarker are
 * closable: objectsOfClass hands a new one to the caller, while markAllReachable closes its own.
 */
package com.alvero.graph;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.support.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HeapUtils {
  public static void removeNodesWithMarkedParent(@NotNull FrameTable graph, @NotNull PooledBitMarker marked) {
    // Scans nodes from the highest index down to 1 and unmarks any node that has a marked ancestor
    // before the root, leaving only the topmost marks. For example, a marked 3 under a marked 1
    // leaves only 1.
    for (int node = marked.getCapacity() - 1; node > 0; node--) {
      if (marked.isMarked(node)) {
        for (int parent = graph.parentFrameOf(node); parent != 0; parent = graph.parentFrameOf(parent)) {
          if (marked.isMarked(parent)) {
            marked.unmark(node);
            break;
          }
        }
      }
    }
  }

  @NotNull
  public static PooledBitMarker objectsOfClass(@NotNull SnapshotData snapshot,
                                               @NotNull Method classPoint) {
    // A first or last node of -1 widens the range to 1 or to the last node index.
    int codePoint = classPoint.getFirstNode();
    int stop = classPoint.getLastNode();
    if (codePoint == -1) codePoint = 1;
    if (stop == -1) stop = snapshot.getNodeCount() - 1;
    PooledBitMarker objects = snapshot.createMarker();
    snapshot.getGraph().markNodes(objects, classPoint.getId(), codePoint, stop);
    return objects;
  }

  public static void markObjectsOfClass(@NotNull SnapshotData snapshot, @NotNull Method classPoint, @NotNull PooledBitMarker result) {
    int fromId = classPoint.getFirstNode();
    int toId = classPoint.getLastNode();
    if (fromId == -1) fromId = 1;
    if (toId == -1) toId = snapshot.getNodeCount() - 1;
    FrameTable graph = snapshot.getGraph();
    for (int objrec = fromId; objrec <= toId; objrec++) {
      // Matches the code point by reference and leaves out records that are already
      // reference-marked.
      if (graph.getCodePoint(objrec) == classPoint) {
        if (!snapshot.isReferenceMarked(objrec)) {
          result.mark(objrec);
        }
      }
    }
  }

  public static void markAllReachable(@NotNull SnapshotData snapshot, @NotNull final PooledBitMarker marker) {
    // The starting marks are copied into source, so marks added during traversal do not extend the
    // iteration.
    try (PooledBitMarker source = snapshot.createMarker()) {
      source.union(marker);
      NodeTraversal traversal = new NodeTraversal(snapshot.getGraph()) {
        @Override
        public boolean shouldVisit(int object) {
          marker.mark(object);
          return true;
        }
      };
      BitMarkerIterator it = source.iterator();
      while (it.next()) {
        traversal.traverse(it.current());
      }
    }
  }

  public static void markInstancesInSet(@NotNull HeapMarker heap,
                                        @NotNull PooledBitMarker allocationSet,
                                        @Nullable ThreadRecord sample,
                                        @NotNull final HeapMarker marked) {
    final HeapSnapshot memPart = heap.getMemPart();
    new ParallelObjectVisitor() {
      @Override
      protected boolean visitObject(int obj) {
        int allocFrame = memPart.getAllocatorFrameResolved(obj);
        // Marks an object only when its resolved allocator frame is in the set and, if a sample is
        // given, only when that sample's thread allocated it. Returning true means the scan never
        // stops early.
        if (allocFrame != -1 && allocationSet.isMarked(allocFrame)) {
          if (sample == null || sample.threadId == memPart.getAllocatorThread(obj)) {
            marked.mark(obj);
          }
        }
        return true;
      }
    }.forEachObject(heap);
  }

  private static void appendTree(@NotNull StringBuilder sb,
                                 @NotNull FrameTable graph,
                                 int method,
                                 int indentLevel) {
    // Depth-first: the root prints as <Root>, and each other node prints as its index and method,
    // indented two spaces per level, so children of the root get two spaces.
    if (method == 0) {
      sb.append("<Root>\n");
    } else {
      StringUtils.appendRepeated(sb, ' ', indentLevel * 2);
      sb.append(method).append(' ').append(graph.getMethod(method)).append('\n');
    }
    for (int child = graph.firstChildOf(method); child != -1; child = graph.nextSiblingOf(child)) {
      appendTree(sb, graph, child, indentLevel + 1);
    }
  }

  @NotNull
  public static String toTreeString(@NotNull FrameTable graph) {
    StringBuilder sb = new StringBuilder();
    appendTree(sb, graph, 0, 0);
    return sb.toString();
  }

  public static String describeAllocation(@NotNull Method treeFrame, boolean longForm) {
    // Internal frames use their bare name, and own-line pseudo frames get fixed text. Other frames
    // name the method, adding its class and signature in the long form.
    if (treeFrame.internal) {
      return treeFrame.getName();
    } else if (treeFrame.ownPseudo) {
      if (longForm) {
        return "Objects allocated in particular source code line";
      } else {
        return "Allocated in line";
      }
    } else {
      if (longForm) {
        return "Objects allocated in method '" + treeFrame.getClassName().getPresentableName() +
               "." + treeFrame.getName() + treeFrame.getSignature().getPresentableText() + "'";
      } else {
        return "Allocated in '" + treeFrame.getName() + "()'";
      }
    }
  }
}
