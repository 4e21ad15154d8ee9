/*
 * Builds the GC roots tree of a heap snapshot and hands it to an OutgoingRefsExplorer for display.
 * The constructor makes a single pass over the heap's GC roots and sorts them into two groupings.
 * Roots with no thread are grouped by root type. Roots held in stack frames are grouped by thread
 * and then by frame index. Each group becomes an ArrayNode whose children are FieldRef entries
 * with field index -1, so they are shown and sorted as whole objects. Frame labels carry a
 * negative spacing equal to the frame's chain depth, which NodeComparator uses to order the frames
 * of one thread.
 */
package com.alvero.roots.view;

import app.hash.IntObjectMap;
import app.hash.MapIterator;

import com.alvero.statistics.ActionDispatcher;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.snapshot.ThreadTable;
import com.alvero.allocation.FieldRef;
import com.alvero.allocation.GcRootType;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapReference;
import com.alvero.allocation.ObjectId;
import com.alvero.ui.ActionResources;
import com.alvero.ui.ElementInfo;
import com.alvero.ui.IconSet;
import com.alvero.ui.MessageItem;
import com.alvero.ui.RichText;
import com.alvero.ui.TextStyle;
import com.alvero.ae.inspect.AbstractNode;
import com.alvero.ae.inspect.ArrayNode;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.treetable.Palette;
import com.alvero.support.CollectionUtils;
import com.alvero.util2.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

public final class GcRootsView {
  /**
   * Built once in the constructor; createComponent only wraps the component this explorer creates.
   */
  @NotNull private final OutgoingRefsExplorer rootPanel;

  public GcRootsView(@NotNull ServiceComponent context, @NotNull Heap heap) {
    ArrayList<AbstractNode> rootGroups = new ArrayList<>();
    HashMap<GcRootType, ArrayList<ObjectId>> byType = new HashMap<>();
    HashMap<ThreadInfo, IntObjectMap<ArrayList<ObjectId>>> byThread = new HashMap<>();

    ThreadTable threadsTable = heap.getProfileData().getThreadTable();
    for (HeapReference ref : heap.getGcRoots()) {
      // A zero refIndex marks a root that is not tied to a thread. For any other root, refIndex
      // selects the thread and the size field is used as the index of the frame the root belongs
      // to.
      if (ref.refIndex == 0) {
        CollectionUtils.getOrCreateListInMap(byType, ref.rootType).add(new ObjectId(ref.typeId));
      } else {
        IntObjectMap<ArrayList<ObjectId>> map =
            byThread.computeIfAbsent(threadsTable.getThread(ref.refIndex), (__) -> new IntObjectMap<>());
        CollectionUtils.getOrCreateListAt(map, ref.size).add(new ObjectId(ref.typeId));
      }
    }

    for (Map.Entry<GcRootType, ArrayList<ObjectId>> e : byType.entrySet()) {
      var rootType = e.getKey();
      var references = e.getValue();

      RichText description = new RichText();
      description.append(rootType.getName());
      // The label is the root type name followed by the object count in brackets, drawn in the
      // count style.
      description.addText(" [" + TimeLabels.formatCount(references.size(), "object") + "]", TextStyle.COUNT);
      rootGroups.add(new ArrayNode(null, toNodes(references), description));
    }

    ProfileData snapshot = heap.getProfileData();
    FrameTable methodIndex = snapshot.getFrameTable();
    int methodCount = snapshot.getFrameCount();

    ArrayList<ArrayNode> localVariables = new ArrayList<>();
    IconSet icons = context.getIconSet();
    for (Map.Entry<ThreadInfo, IntObjectMap<ArrayList<ObjectId>>> e : byThread.entrySet()) {
      var threadInfo = e.getKey();
      var refMap = e.getValue();
      ArrayList<ArrayNode> children = new ArrayList<>();
      MapIterator<ArrayList<ObjectId>> infoIterator = refMap.entryIterator();
      while (infoIterator.hasNext()) {
        infoIterator.advance();

        int frameIndex = infoIterator.key();
        ArrayList<ObjectId> references = infoIterator.value();
        MethodInfo methodInfo = null;
        // A frame index at or beyond the snapshot's frame count has no method. The roots are still
        // listed, under a "<No method>" label, and a warning is logged.
        if (frameIndex >= methodCount) {
          Logger.warn("GC root with unknown frame " + frameIndex + "; frame count " + methodCount);
        } else {
          methodInfo = methodIndex.getMethod(frameIndex);
        }
        // The depth is the number of frames from this one out to the outermost. It becomes the
        // label's spacing and sets the order of frames within a thread.
        int depth = countFrames(methodIndex, frameIndex);
        RichText description = describeGcRoot(methodInfo, depth);
        children.add(new ArrayNode(methodInfo, toNodes(references), description));
      }

      if (!children.isEmpty()) {
        RichText description = new RichText();
        ElementInfo.describe(threadInfo, description, icons);
        // Each thread node is labelled by ElementInfo using the context's icon set, and holds one
        // child per frame that had roots.
        localVariables.add(new ArrayNode(null, children.toArray(new ArrayNode[0]), description));
      }
    }

    // The local-variables group goes after the root-type groups, and only when at least one root
    // belonged to a thread.
    if (!localVariables.isEmpty()) {
      rootGroups.add(
          new ArrayNode(
              null,
              localVariables.toArray(new ArrayNode[0]),
              new RichText("Local variables by thread")));
    }

    rootPanel =
        new OutgoingRefsExplorer(
            context,
            heap,
            rootGroups.toArray(new AbstractNode[0]),
            new Palette("GC roots"),
            "",
            new MessageItem(ActionResources.GC_ROOTS, "GC roots and their types"));
  }

  public JComponent createComponent() {
    return ActionDispatcher.wrap(rootPanel.createComponent(), getClass());
  }

  // Number of frames in the chain from the given frame up to the outermost one
  private static int countFrames(@NotNull FrameTable methods, int frame) {
    // The start frame itself is counted. Example: for frame 5 whose parent is 2, where
    // parentFrame(2) is negative, the loop runs twice and returns 2.
    int count = 0;
    while (frame >= 0) {
      count++;
      frame = methods.parentFrame(frame);
    }
    return count;
  }

  private static FieldRef[] toNodes(ArrayList<ObjectId> references) {
    FieldRef[] result = new FieldRef[references.size()];
    for (int i = 0; i < references.size(); i++) {
      int objectIndex = references.get(i).getValue();
      // Field index -1 makes the entry stand for the object itself rather than a field of it.
      // ReferenceNodeRenderer then draws only the object, and NodeComparator compares two such
      // entries by object name.
      result[i] = new FieldRef(objectIndex, -1);
    }
    return result;
  }

  private static RichText describeGcRoot(@Nullable MethodInfo methodInfo, int depth) {
    RichText descriptor = new RichText();
    if (methodInfo != null) {
      // Deeper frames get smaller spacing. When both labels have a spacing, NodeComparator
      // compares spacing in ascending order, so depth 4 (spacing -4) sorts before depth 2 (spacing
      // -2), putting the innermost frames first.
      descriptor.setSpacing(-depth);
      ClassName className = methodInfo.getOwner();
      String outerName = className.getOuterName();
      // A class with an empty outer name is written as its simple name, the method name and the
      // formatted signature. A nested class gets its outer name and a dot in front.
      if (!outerName.isEmpty()) {
        descriptor.append(outerName).append(".");
      }
      descriptor.addText(className.getSimpleName(), TextStyle.NAME);
      descriptor
          .append(".")
          .addText(methodInfo.getName(), TextStyle.NAME);
      descriptor.append(methodInfo.getSignature().format());
    } else {
      descriptor.append("<No method>");
    }
    return descriptor;
  }
}
