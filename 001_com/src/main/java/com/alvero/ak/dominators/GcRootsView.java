/*
 * Groups the snapshot's GC roots into a tree and displays it in an OutgoingRefsView titled "GC
 * roots". Roots whose thread serial is 0 are grouped by root type. All other roots are grouped by
 * thread and then by their depth value, which is treated as a frame id. Each group becomes an
 * ElementNode whose children are RefEdge nodes with field index -1, meaning the object itself.
 * Frame groups carry a sort number derived from the length of their parent-frame chain.
 */
package com.alvero.ak.dominators;

import app.hash.IntMap;
import com.alvero.collections.ints.MapIterator;
import com.alvero.di.AppComponent2;
import com.alvero.reference.ClassRef;
import com.alvero.graph.FrameTable;
import com.alvero.graph.Method;
import com.alvero.graph.SnapshotData;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.ThreadTable;
import com.alvero.alloc.GcRootType;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.allocation.ObjectId;
import com.alvero.alloc.RefEdge;
import com.alvero.alloc.RootSignature;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.IconSet;
import com.alvero.ui.ObjectDetails;
import com.alvero.ui.Style;
import com.alvero.ui.TextLine;
import com.alvero.export.ExportSection;
import com.alvero.ui.memory.ElementNode;
import com.alvero.ui.memory.TreeElement;
import com.alvero.ui.text.CountFormatter;
import com.alvero.support.CollectionUtils;
import com.alvero.util2.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows GC roots grouped by root type; local variable roots are grouped by thread and frame.
 */
public final class GcRootsView {
  @NotNull private final OutgoingRefsView content;

  public GcRootsView(@NotNull AppComponent2 project, @NotNull HeapSnapshot snapshot) {
    List<TreeElement> nodes = new ArrayList<>();
    // byType maps a root type to its objects. byThread maps a thread to an IntMap keyed by the
    // registration's depth, which later serves as a frame id.
    HashMap<GcRootType, ArrayList<ObjectId>> byType = new HashMap<>();
    HashMap<ThreadRecord, IntMap<ArrayList<ObjectId>>> byThread = new HashMap<>();
    ThreadTable threadTable = snapshot.getSnapshotInfo().getThreadTable();

    for (RootSignature registration : snapshot.getGcRoots()) {
      // A thread serial of 0 marks a root that is not tied to a thread, so it is grouped only by
      // type.
      if (registration.threadSerial == 0) {
        GcRootType type = registration.rootType;
        CollectionUtils.getOrCreateMapList(byType, type).add(new ObjectId(registration.rootIndex));
      } else {
        // The record from the thread table is cast to ThreadRecord, and that record is the key for
        // the per-thread map.
        ThreadRecord thread = (ThreadRecord)threadTable.getRecord(registration.threadSerial);
        IntMap<ArrayList<ObjectId>> roots = byThread.computeIfAbsent(thread, it -> new IntMap<>());
        // Roots with the same thread and depth value share one list, which later becomes one frame
        // node.
        CollectionUtils.getOrCreateListAt(roots, registration.depth).add(new ObjectId(registration.rootIndex));
      }
    }

    // HashMap iteration order is unspecified, so type groups are appended in no fixed order.
    for (Map.Entry<GcRootType, ArrayList<ObjectId>> e : byType.entrySet()) {
      GcRootType type = e.getKey();
      ArrayList<ObjectId> array = e.getValue();

      TextLine info = new TextLine();
      info.append(type.getName());
      // The label is the type name followed by a muted bracketed count, formatted by
      // CountFormatter with the unit "object".
      info.appendStyled(" [" + CountFormatter.formatCountWithUnit(array.size(), "object") + "]", Style.MUTED_TEXT);
      nodes.add(new ElementNode(null, toObjectNodes(array), info));
    }

    SnapshotData snapshotData = snapshot.getSnapshotInfo();
    FrameTable frames = snapshotData.getReferenceTable();
    // The frame-id bound is taken from getObjectCount. Any id at or above it is logged and given
    // no method.
    int totalFrames = snapshotData.getObjectCount();

    List<TreeElement> byThreadNodes = new ArrayList<>();
    IconSet toolBar = project.getThreadPool();
    for (Map.Entry<ThreadRecord, IntMap<ArrayList<ObjectId>>> e : byThread.entrySet()) {
      ThreadRecord thread = e.getKey();
      IntMap<ArrayList<ObjectId>> byFrame = e.getValue();

      List<TreeElement> methodNodes = new ArrayList<>();
      for (MapIterator<ArrayList<ObjectId>> mapIterator = byFrame.iterator(); mapIterator.hasNext(); ) {
        mapIterator.next();
        int frameId = mapIterator.key();
        ArrayList<ObjectId> array = mapIterator.value();
        Method method = null;
        // For example, with a bound of 10 a frame id of 10 logs a warning and leaves method null,
        // so describeFrame prints "<No method>".
        if (frameId >= totalFrames) {
          Log.warn("GC root with unknown frame " + frameId + "; frame count " + totalFrames);
        } else {
          method = frames.findMethod(frameId);
        }

        // The depth is computed even when the method is unknown, because countFrames only follows
        // getParentFrame links.
        int depth = countFrames(frames, frameId);

        ElementNode methodNode = new ElementNode(method, toObjectNodes(array), describeFrame(method, depth));
        methodNodes.add(methodNode);
      }

      if (methodNodes.isEmpty()) {
        continue;
      }

      TextLine title = new TextLine();
      // The thread header, with icons from the project's IconSet, titles the node holding that
      // thread's frame groups.
      ObjectDetails.appendHeaderWithIcons(thread, title, toolBar);
      byThreadNodes.add(new ElementNode(null, methodNodes.toArray(new ElementNode[0]), title));
    }

    // The "Local variables by thread" node is added only when at least one thread produced frame
    // groups.
    if (!byThreadNodes.isEmpty()) {
      nodes.add(new ElementNode(null, byThreadNodes.toArray(new ElementNode[0]), new TextLine("Local variables by thread")));
    }

    // The ExportSection is named "GC roots", the title string is empty, and the help entry
    // describes roots and their types.
    this.content = new OutgoingRefsView(project, snapshot,
                                              nodes.toArray(new TreeElement[0]),
                                              new ExportSection("GC roots"), "",
                                              new ActionInfo(ActionKind.GC_ROOTS, "GC roots and their types")
    );
  }

  /**
   * Counts the steps needed to follow parent links until the frame index goes negative. For
   * example, a chain 5 → 2 → -1 returns 2, and a negative start returns 0.
   */
  private static int countFrames(@NotNull FrameTable driver, int frame) {
    int result = 0;
    while (frame >= 0) {
      frame = driver.getParentFrame(frame);
      result++;
    }
    return result;
  }

  public JComponent getComponent() {
    // The component is tagged with this class's name for UsageStatistics.
    return UsageStatistics.withClassName(content.getComponent(), getClass());
  }

  private static RefEdge[] toObjectNodes(ArrayList<ObjectId> list) {
    RefEdge[] objects = new RefEdge[list.size()];
    for (int i = 0; i < list.size(); i++) {
      ObjectId objectId = list.get(i);
      // Field index -1 marks an edge with no referring field. PathNodeRenderer then draws just the
      // object, and NodeComparator orders such edges by object name.
      objects[i] = new RefEdge(objectId.getId(), -1);
    }
    return objects;
  }

  private static TextLine describeFrame(@Nullable Method method, int depth) {
    TextLine line = new TextLine();
    if (method != null) {
      // The negated depth becomes the sort number, so NodeComparator's ascending sort-number
      // comparison puts deeper frames first. For example, depth 3 gives -3, which sorts before
      // depth 1's -1.
      line.setSortNumber(-depth);

      ClassRef cls = method.getClassName();
      // The text from getSimpleName is printed plain with a trailing dot when it is non-empty. The
      // text from toJavaName and the method name follow in bold, then the signature.
      String pkg = cls.getSimpleName();
      if (!pkg.isEmpty()) {
        line.append(pkg).append(".");
      }
      String simpleName = cls.toJavaName();
      line.appendStyled(simpleName, Style.BOLD_TEXT);
      line.append(".").appendStyled(method.getName(), Style.BOLD_TEXT);

      line.append(method.getSignature().toDisplayText());
    } else {
      line.append("<No method>");
    }
    return line;
  }
}
