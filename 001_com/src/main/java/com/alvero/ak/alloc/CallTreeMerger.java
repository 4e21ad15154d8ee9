/*
 * Builds a diff snapshot from two profiling databases: a new Database whose call tree holds the
 * "before" tree unchanged, with the "after" tree grafted onto it. Methods, class locations,
 * live-object marks and call counts are carried over as well. Before markers, classes and method
 * ordinals keep their indices, while each after marker is remapped through the caller's
 * afterToMergedNodeIndex, which the after-tree walk fills and the later sample pass reuses.
 * Samples are combined per class and merged frame, so each count becomes after minus before, and
 * zero-net nodes are dropped. In call-counting mode a CountDiff of both count tables goes into the
 * given selection.
 */
package com.alvero.ak.alloc;

import com.alvero.ui.FilterManager;
import com.alvero.analysis.samples.SampleRecord;
import com.alvero.analysis.samples.SampleTable;
import com.alvero.util2.Checks;
import com.alvero.util2.FileFilterSelection;
import com.alvero.graph.CallCountTable;
import com.alvero.graph.CallFrame;
import com.alvero.model.CodePointStore;
import com.alvero.graph.CodePointTable;
import com.alvero.graph.CpuProfilingModes;
import com.alvero.graph.Database;
import com.alvero.graph.FrameNode;
import com.alvero.graph.FrameTable;
import com.alvero.model.HeapSample;
import com.alvero.graph.Method;
import com.alvero.graph.MethodRecord;
import com.alvero.model.ObjectRecord;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.SourceLocation;
import com.alvero.core.snapshot.BitMarker;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.alloc.ClassName;
import com.alvero.model.objects.ObjectTracker;
import app.hash.HandleResolver;
import app.hash.IntIntMap;
import app.hash.IntLongMap;
import app.hash.ObjectIndexMap;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.ProfilingModeTableProto;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class CallTreeMerger {
  /**
   * Returns the merged database and, as side effects, fills afterToMergedNodeIndex with
   * after-to-merged marker indices and, when the merged mode is call counting, stores a CountDiff
   * in callTreeOrTimeline. The caller's map must already resolve any parent index the loop below
   * looks up before writing it, such as the after tree's root.
   */
  @NotNull
  public static Database mergeTrees(
    @NotNull FilterManager filterManager,
    @NotNull Database before,
    @NotNull Database after,
    @NotNull IntIntMap afterToMergedNodeIndex,
    @NotNull FileFilterSelection<CountDiff> callTreeOrTimeline) {
    final ProfilingContext beforeState = before.getState();
    final ProfilingContext afterState = after.getState();

    final Database db = new Database(filterManager, before.getErrorHandler());
    final ProfilingContext mergedState = db.getState();

    final FrameTable mergedCallTree = mergedState.getMarkers();

    final CodePointTable beforeClasses = beforeState.getClasses();
    final CodePointTable mergedClasses = mergedState.getClasses();

    // Every merged sample is attached to this one synthetic thread, so per-thread separation of
    // the two snapshots is not kept.
    final HeapSample mainThread =
      new HeapSample(1, "<All threads>", "", true, 0, false, 0, 0);
    mergedState.getThreads().put(mainThread.threadId, mainThread);

    final CpuProfilingMode profilingMode =
      mergeProfilingModes(beforeState.getCpuProfilingMode(), afterState.getCpuProfilingMode());

    mergedState.getAllocations().add(
      ProfilingModeTableProto.newBuilder().setCpuMode(profilingMode).build());

    final BitMarker beforeLive = beforeState.getTracker().liveObjects;
    final BitMarker afterLive = afterState.getTracker().liveObjects;
    final boolean trackObjects = beforeLive != null && afterLive != null;

    // The bitmap is sized to hold every before and after marker index plus one, since the merged
    // tree can reuse before indices and add at most one new node per after marker.
    final int mergedCount = beforeState.getMarkerCount() + afterState.getMarkerCount() + 1;
    try (BitMarker mergedLive =
           BitMarker.create(before.getCache(), mergedCount)) {
      // Before nodes and class locations are copied at their own indices, which is why before
      // sample records can later use their frame ordinals unchanged.
      beforeState.getMarkers().forEach((int index, FrameNode node) -> {
        mergedCallTree.putRecord(index, node.copy());
      });
      beforeClasses.forEach((int index, SourceLocation location) -> {
        mergedClasses.put(index, location);
      });
      // Live marks are only carried when both snapshots track live objects; otherwise the merged
      // tracker ends up with an empty marker.
      if (trackObjects) {
        beforeState.getObjects().forEach(
          (int index, long objectInfo) -> {
            final int markerIndex = ObjectRecord.getMarkerIndex(objectInfo);
            if (beforeLive.isMarkedSafe(markerIndex)) {
              mergedLive.mark(markerIndex);
            }
          });
      }

      if (profilingMode == CpuProfilingMode.CPU_MODE_CALL_COUNTING) {
        final CallCountTable beforeCallCounts = getCallCountTree(beforeState);
        final CallCountTable afterCallCounts = getCallCountTree(afterState);
        callTreeOrTimeline.set(new CountDiff(beforeCallCounts, afterCallCounts));

        // Each before method index gets the value 1 in the merged call-count table; after-only
        // methods get the same value below.
        beforeCallCounts.forEach((int index, long counts) -> {
          mergedState.getCallCounts().put(index, 1L);
        });
      }

      // Maps each snapshot Method to its merged index, so a method seen in both snapshots is
      // registered only once.
      final ObjectIndexMap<Method> beforeMethodToSym = new ObjectIndexMap<Method>();
      // Methods of the "before" snapshot keep their ordinals in the merged tree
      beforeState.getCallTree().forEach((int ordinal, @NotNull Method method) -> {
        final int symIdx = registerMethod(mergedState, beforeMethodToSym, method, true);
        // Passing copyOrdinal=true makes the merged index equal the before ordinal, so a mismatch
        // can only mean an earlier registration already took that slot.
        if (symIdx != ordinal) {
          Checks.fail();
        }
      });

      if (profilingMode == CpuProfilingMode.CPU_MODE_CALL_COUNTING) {
        final CountDiff callCountDiff = callTreeOrTimeline.get();
        // After methods that are also in the before snapshot resolve to their before index; others
        // get fresh indices, and the CountDiff is told each merged-to-after pairing.
        callCountDiff.getNewCounts().forEach((int afterSymIdx, long count) -> {
          final int mergedSymIdx =
            registerMethod(mergedState, beforeMethodToSym, afterState.getMethod(afterSymIdx), false);
          mergedState.getCallCounts().put(mergedSymIdx, 1L);
          callCountDiff.mapIndex(mergedSymIdx, afterSymIdx);
        });
      }

      // The resolver is filled from the merged classes, so internLocation below can reuse
      // locations that already exist.
      final HandleResolver handleResolver = new HandleResolver();
      mergedClasses.exportTo(handleResolver);

      final int lastSymbolIndex = afterState.getMarkerCount();
      final FrameTable afterCallTree = afterState.getMarkers();
      // Index 0 is not visited, so its mapping must come from the caller; each marker's mapping is
      // written here before any child looks it up, assuming parents precede children.
      for (int markerIndex = 1; markerIndex < lastSymbolIndex; markerIndex++) {
        final Method afterMethod = afterState.getMarkerMethod(markerIndex);
        final int methodIndex =
          registerMethod(mergedState, beforeMethodToSym, afterMethod, false);
        final SourceLocation sourceLocation =
          afterState.getMarkerLocation(markerIndex);
        int parentMarkerIndex = afterCallTree.parentFrameOf(markerIndex);
        final int newParentIndex = afterToMergedNodeIndex.get(parentMarkerIndex);
        // findOrAddChild returns the existing node when the same location already sits under the
        // merged parent, so a call path present in both snapshots collapses onto the before node
        // instead of being duplicated.
        final int newFrameIdx =
          mergedCallTree.findOrAddChild(
            newParentIndex,
            mergedClasses.internLocation(handleResolver, methodIndex, sourceLocation));
        afterToMergedNodeIndex.put(markerIndex, newFrameIdx);
      }

      // After objects are marked at their remapped merged index, so a node alive in either
      // snapshot ends up marked.
      if (trackObjects) {
        afterState.getObjects().forEach(
          (int index, long objectInfo) -> {
            final int afterMarkerIdx = ObjectRecord.getMarkerIndex(objectInfo);
            final int mergedMarkerIndex = afterToMergedNodeIndex.get(afterMarkerIdx);
            if (afterLive.isMarkedSafe(afterMarkerIdx)) {
              mergedLive.mark(mergedMarkerIndex);
            }
          });
      }

      // The accumulated bits are copied into a fresh object marker only after reset, and before
      // the try block closes mergedLive.
      mergedState.reset();

      final ObjectTracker mergedObjects = mergedState.getTracker();
      mergedObjects.liveObjects = mergedState.createObjectMarker();
      final BitMarkerIterator it = mergedLive.iterator();
      while (it.next()) {
        mergedObjects.liveObjects.mark(it.current());
      }
    }

    final HashMap<NodeKey, MergedNode> mergedTreeNodeMap =
      new HashMap<NodeKey, MergedNode>();

    final SampleTable beforeTree = beforeState.getSymbols();
    final SampleTable afterTree = afterState.getSymbols();

    // Samples are keyed by class and merged frame index; before frames need no remapping because
    // before markers kept their indices.
    for (SampleRecord beforeNode : beforeTree.getRecords()) {
      final NodeKey key =
        new NodeKey(beforeNode.className, beforeNode.frame.getOrdinal());
      MergedNode mergedNode = mergedTreeNodeMap.get(key);
      if (mergedNode == null) {
        mergedNode = new MergedNode(mainThread, beforeNode.frame, beforeNode.className);
        mergedTreeNodeMap.put(key, mergedNode);
      }
      // Before counts are subtracted and after counts added, e.g. before 5 and after 3 give
      // myCount -2, beforeTotal 5, afterTotal 3.
      mergedNode.myCount -= beforeNode.myCount;
      mergedNode.beforeTotal += beforeNode.myCount;
    }
    for (SampleRecord afterNode : afterTree.getRecords()) {
      // The after frame ordinal is translated through the map filled above, so an after sample on
      // a shared path lands on the same key as the matching before sample.
      final NodeKey key =
        new NodeKey(
          afterNode.className,
          afterToMergedNodeIndex.get(afterNode.frame.getOrdinal()));
      MergedNode mergedNode = mergedTreeNodeMap.get(key);
      if (mergedNode == null) {
        mergedNode =
          new MergedNode(
            mainThread,
            new CallFrame(afterToMergedNodeIndex.get(afterNode.frame.getOrdinal())),
            afterNode.className);
        mergedTreeNodeMap.put(key, mergedNode);
      }
      mergedNode.myCount += afterNode.myCount;
      mergedNode.afterTotal += afterNode.myCount;
    }
    final ArrayList<SampleRecord> mergedTreeNodes = new ArrayList<SampleRecord>();
    for (SampleRecord node : mergedTreeNodeMap.values()) {
      // A node whose counts are equal in both snapshots nets to zero and is left out, as is a node
      // absent from both.
      if (node.myCount != 0) {
        mergedTreeNodes.add(node);
      }
    }
    mergedState.getSymbols().setRecords(mergedTreeNodes);

    return db;
  }

  @NotNull
  private static CpuProfilingMode mergeProfilingModes(
    @NotNull CpuProfilingMode beforeMode,
    @NotNull CpuProfilingMode afterMode) {
    // The checks run in order, so when two different modes are both tracing-or-counting the result
    // is call counting, even if they are also both sampling-or-tracing.
    if (beforeMode == afterMode) {
      return beforeMode;
    } else if (CpuProfilingModes.isTracingOrCounting(beforeMode) &&
      CpuProfilingModes.isTracingOrCounting(afterMode)) {
      return CpuProfilingMode.CPU_MODE_CALL_COUNTING;
    } else if (CpuProfilingModes.isSamplingOrTracing(beforeMode) &&
      CpuProfilingModes.isSamplingOrTracing(afterMode)) {
      return CpuProfilingMode.CPU_MODE_SAMPLING;
    } else {
      return CpuProfilingMode.CPU_MODE_OFF;
    }
  }

  // Returns the method's index in the merged call tree, adding it on first use.
  private static int registerMethod(
    @NotNull ProfilingContext mergedState,
    @NotNull ObjectIndexMap<Method> beforeMethodToSym,
    @NotNull Method method,
    boolean copyOrdinal) {
    // A stored index of 0 is treated as not yet registered, so index 0 is never returned from the
    // cache.
    int methodIndex = beforeMethodToSym.get(method);
    if (methodIndex > 0) {
      return methodIndex;
    }
    final CodePointStore mergedCallTree = mergedState.getCallTree();
    // Before methods keep their own ordinal; after-only methods take the next free slot of the
    // merged call tree.
    methodIndex =
      copyOrdinal ? method.getOrdinal() : mergedCallTree.allocateIndex();
    mergedCallTree.addRecord(methodIndex, new MethodRecord(
      mergedState.internString(method.getName()),
      mergedState.internString(method.getSignature().getDescriptor()),
      mergedState.internString(method.getClassName().getQualifiedName()),
      mergedState.internString(method.getReturnType().getQualifiedName()),
      mergedState.internNullableString(method.getSourceName()),
      0));
    beforeMethodToSym.put(method, methodIndex);
    return methodIndex;
  }

  @NotNull
  private static CallCountTable getCallCountTree(@NotNull ProfilingContext state) {
    // A snapshot with real call counts is used as is; otherwise counts are derived from object
    // counts per marker.
    if (state.getCallCounts().hasCounts()) {
      return state.getCallCounts();
    } else {
      final IntLongMap ordinalToCount = new IntLongMap();
      final ObjectTracker objectTracker = state.getTracker();
      final int lastMarker = state.getMarkerCount();
      for (int markerIdx = 1; markerIdx < lastMarker; markerIdx++) {
        final Method currentMethod = state.getMarkerMethod(markerIdx);
        final long objectCount = objectTracker.getCount(markerIdx);
        // Markers of the same method are summed by method ordinal, e.g. markers 3 and 7 of ordinal
        // 12 with 4 and 6 objects give ordinal 12 a count of 10.
        ordinalToCount.add(currentMethod.getOrdinal(), objectCount);
      }
      final CallCountTable callCounts = new CallCountTable(ordinalToCount.size());
      ordinalToCount.forEachEntry((methodOrdinal, count) -> {
        callCounts.put(methodOrdinal, count);
        return true;
      });
      return callCounts;
    }
  }

  /**
   * A sample record that also keeps the raw before and after sums, while the inherited myCount
   * holds their difference.
   */
  private static final class MergedNode extends SampleRecord {
    public long beforeTotal;
    public long afterTotal;

    public MergedNode(@NotNull HeapSample thread, @NotNull CallFrame symbol, @NotNull ClassName packageName) {
      // The count starts at zero so the before and after passes can subtract and add into it.
      super(thread, symbol, packageName, 0L);
    }
  }

  /**
   * Key for combining samples: two records match only when both the class and the merged frame
   * index are equal.
   */
  private static final class NodeKey {
    @NotNull
    private final ClassName frame;
    private final int index;

    public NodeKey(@NotNull ClassName frame, int index) {
      this.frame = frame;
      this.index = index;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof NodeKey)) {
        return false;
      }
      final NodeKey other = (NodeKey) obj;
      if (index != other.index) {
        return false;
      }
      if (!frame.equals(other.frame)) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // The hash uses the same two fields as equals, so equal keys always hash alike.
      return 29 * frame.hashCode() + index;
    }
  }
}
