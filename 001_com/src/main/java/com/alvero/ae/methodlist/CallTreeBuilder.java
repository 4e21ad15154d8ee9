/*
 * Builds merged call trees from profile frames, one tree per root method, and expands them lazily.
 * The constructor collects each root method's frames, optionally narrowed by a context marker. It
 * sums the root's weights per metric and stores the frames as the single pending entry of that
 * tree. childrenOf expands every pending entry of a tree by one level, caches the children of each
 * expanded node and keeps the next level pending. The static markPaths works the other way: it
 * marks the frames reached by following a given method sequence down from anchor frames.
 */
package com.alvero.ae.methodlist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.ColumnCache;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ExclusiveSizeNode;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.HeapPaths;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.marker.BitIterator;
import com.alvero.marker.PooledMarker;
import com.alvero.probe.db.CountColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class CallTreeBuilder
  {
    /**
     * Per tree, maps each expanded node to its children; a second request for the same node is
     * answered from here.
     */
    @NotNull
    private final HashMap<SourcePoint,ArrayList<SourcePoint>>[] childrenCache;
    @NotNull
    private final SourcePoint[] roots;
    /**
     * Per tree, the level of nodes still to be expanded, each with the frames whose children form
     * its next level.
     */
    @NotNull
    private final List<Entry>[] pendingEntries;
    /**
     * Per tree, frames at which the upward caller walk in childrenOf stops.
     */
    @NotNull
    private final PooledMarker[] stopSets;
    @NotNull
    private final Metric[] measures;
    @NotNull
    private final Database snapshot;

    /**
     * The position of a method in this array is the tree id that every SourcePoint of that tree
     * carries as its index.
     */
    @NotNull
    private final MethodInfo[] rootMethods;

    public CallTreeBuilder(@NotNull Database snapshot, @NotNull Metric[] measures, @Nullable PooledMarker context, @NotNull MethodInfo[] rootMethods)
      {
        this.rootMethods = rootMethods;
        roots = new SourcePoint[this.rootMethods.length];
        // Java cannot create generic arrays directly, so raw List and HashMap arrays are created
        // here.
        pendingEntries = new List[this.rootMethods.length];
        childrenCache = new HashMap[this.rootMethods.length];
        stopSets = new PooledMarker[this.rootMethods.length];

        this.snapshot = snapshot;
        this.measures = measures;
        ProfileData context2 = this.snapshot.getState().getContext();
        for (int recId = 0; recId < this.rootMethods.length; recId++)
          {
            MethodInfo root = this.rootMethods[recId];
            // Frames of the root method's instances; when a context marker is given, only frames
            // inside it are kept.
            PooledMarker anchorMarker = HeapPaths.collectInstances(context2, root);
            if (context != null)
              {
                anchorMarker.intersect(context);
              }
            // walking up the stack from a child stops at the frames marked here
            PooledMarker stopSet = context2.createSummary();
            stopSet.union(anchorMarker);
            // The stop set starts as a copy of the anchors, so anchorMarker itself is not changed
            // by pruneNested.
            HeapPaths.pruneNested(context2.getFrameTable(), stopSet);
            stopSets[recId] = stopSet;

            // The root node starts with one zeroed weight per metric and carries recId as its tree
            // index.
            SourcePoint entryPoint = new SourcePoint(root, 0, new long[this.measures.length], null, recId);

            BitIterator traverser = anchorMarker.bitIterator();
            while (traverser.advance())
              {
                int path = traverser.current();
                // Example: with metrics [ExclusiveSizeNode, another metric], a visited frame adds
                // only to weights[0].
                boolean scanned = context2.isVisited(path);
                for (int measurementCode = 0; measurementCode < this.measures.length; measurementCode++)
                  {
                    Metric measure = this.measures[measurementCode];
                    // visited frames only count for exclusive size and count measures
                    if (scanned && !(measure instanceof ExclusiveSizeNode) && !(measure instanceof CountColumn))
                      {
                        continue;
                      }
                    entryPoint.weights[measurementCode] += measure.getSampleValue(path);
                  }
              }
            roots[recId] = entryPoint;
            HashMap<SourcePoint, ArrayList<SourcePoint>> childrenMap = new HashMap<>();
            childrenCache[recId] = childrenMap;

            // A second pass over the same anchor bits records them as CallFrames for the first
            // expansion.
            ArrayList<CallFrame> anchorPaths = new ArrayList<>();
            BitIterator anchorFrames = anchorMarker.bitIterator();
            while (anchorFrames.advance())
              {
                int path = anchorFrames.current();
                anchorPaths.add(new CallFrame(path));
              }
            Entry entry = new Entry(entryPoint, anchorPaths);
            // The singleton list is never modified; childrenOf replaces it with a new list.
            pendingEntries[recId] = Collections.singletonList(entry);
          }
      }

    @NotNull
    public SourcePoint getRoot(int recId)
      {
        // recId must lie in 0 to rootMethods.length - 1.
        SourcePoint root = roots[recId];
        return root;
      }

    @NotNull
    public ArrayList<SourcePoint> childrenOf(@NotNull SourcePoint node)
      {
        // index identifies the tree the node belongs to, not its position among siblings.
        int recId1 = node.index;
        ArrayList<SourcePoint> cached = childrenCache[recId1].get(node);
        // The cached list instance is returned as is, so all callers share it.
        if (cached != null)
          {
            return cached;
          }
        // expand all pending entries of this tree by one level
        List<Entry> entries = pendingEntries[recId1];
        ArrayList<Entry> nextEntries = new ArrayList<>();
        ProfilingSession state = snapshot.getState();
        ColumnCache buffers = state.getColumnCache();
        FrameTable ft = state.getStackTable();
        for (Entry ent : entries)
          {
            // One child node per method: all frames of the same method under this entry are merged
            // into a single node and its weights are summed.
            HashMap<MethodInfo, SourcePoint> cP = new HashMap<>();
            HashMap<MethodInfo, ArrayList<CallFrame>> siblings = new HashMap<>();
            for (CallFrame frame : ent.paths)
              {
                int pathVal = frame.getIndex();
                // Each index returned for the frame is treated as a child frame of it.
                int[] childFrames = buffers.getIndices(pathVal);
                for (int pathElt : childFrames)
                  {
                    MethodInfo el = state.requireMethod(pathElt);
                    // The node is created before the root-method check, so a call back into the
                    // root method still becomes a child with zero weights.
                    SourcePoint element = cP.computeIfAbsent(el, m2 -> new SourcePoint(m2, 0, new long[measures.length], null, recId1));
                    // Calls to the root method get no frames list, so they are never put into the
                    // next pending level.
                    if (el == rootMethods[recId1])
                      {
                        continue;
                      }
                    siblings.computeIfAbsent(el, s -> new ArrayList<>()).add(new CallFrame(pathElt));
                    // the call is nested when its method also appears above the root method on the stack
                    boolean rootSeen = false;
                    boolean accounts = true;
                    // Walks the caller chain upward until frame 0 or a stop frame. Example:
                    // callers bar, root, foo for a frame of foo: root sets rootSeen, then foo
                    // equals el, so accounts becomes false.
                    for (int callerFrame = ft.parentFrame(pathElt); callerFrame != 0 && !stopSets[recId1].isMarked(callerFrame); callerFrame = ft.parentFrame(callerFrame))
                      {
                        MethodInfo caller = state.getFrameMethod(callerFrame);
                        // With else-if, the frame that matches the root method is not also
                        // compared with el.
                        if (!rootSeen && caller == rootMethods[recId1])
                          {
                            rootSeen = true;
                          }
                        else if (rootSeen && caller == el)
                          {
                            accounts = false;
                            break;
                          }
                      }
                    for (int al = 0; al < measures.length; al++)
                      {
                        Metric measure = measures[al];
                        // A nested call adds only to exclusive size and count metrics, the same
                        // rule as for visited frames in the constructor.
                        if (!accounts && !(measure instanceof ExclusiveSizeNode) && !(measure instanceof CountColumn))
                          {
                            continue;
                          }
                        element.weights[al] += measure.getSampleValue(pathElt);
                      }
                  }
              }
            ArrayList<SourcePoint> children = new ArrayList<>(cP.values());
            // ent.node.index equals recId1 here, because every pending entry belongs to this tree.
            this.childrenCache[ent.node.index].put(ent.node, children);
            for (SourcePoint element : children)
              {
                ArrayList<CallFrame> childCollection = siblings.get(element.method);
                // Null only for a child calling the root method; such a node is never expanded.
                if (childCollection == null)
                  {
                    continue;
                  }
                nextEntries.add(new Entry(element, childCollection));
              }
          }
        // The expanded level is dropped and only the new level stays pending.
        this.pendingEntries[recId1] = nextEntries;

        // A node exists only after its parent's level was expanded, so its own level is pending
        // the first time it is asked for, and later calls hit the cache.
        return childrenCache[node.index].get(node);
     }

    /**
     * Marks, in marker, frames that follow methods from an anchor frame in buildModel down to the
     * last method, then adds their descendants.
     */
    public static void markPaths(@NotNull PooledMarker buildModel, @NotNull ProfileData context, @NotNull ColumnCache buffers, @NotNull MethodInfo[] methods, @NotNull PooledMarker marker)
      {
        Preconditions2.checkNoNullElements(methods);
        // The marks of the column cache act as stopper frames for markPath.
        PooledMarker marks = buffers.getMarks();
        BitIterator stacks;
        for (stacks = buildModel.bitIterator(); stacks.advance();)
          {
            int anchor = stacks.current();
            // Every walk starts at depth 0 with no stopper parent, so each anchor itself must
            // match methods[0].
            markPath(anchor, 0, false, marks, methods, marker, context.getFrameTable());
          }
        HeapPaths.markDescendants(context, marker);
      }

    // walks down from anchor matching methods[depth]; a stopper frame below another stopper frame is passed through without matching
    private static void markPath(int anchor, int depth, boolean parentIsStopper, @NotNull PooledMarker stoppers, @NotNull MethodInfo[] methods, @NotNull PooledMarker marker, @NotNull FrameTable frames)
      {
        boolean isStopper = stoppers.isMarked(anchor);
        // Example: methods [A, B], anchor A is a stopper and its child X is also one: X is skipped
        // and X's children are compared with B.
        if (parentIsStopper && isStopper)
          {
            for (int expansion = frames.firstChildFrame(anchor); expansion != -1; expansion = frames.nextSiblingFrame(expansion))
              {
                // true is passed on, so a run of consecutive stopper frames below a stopper is
                // passed through as a whole.
                markPath(expansion, depth, true, stoppers, methods, marker, frames);
              }
            return;
          }
        else if (methods[depth] != frames.getMethod(anchor))
          {
            // A frame whose method does not match prunes its whole subtree.
            return;
          }
        else if (depth == methods.length - 1)
          {
            // A full match marks the frame, and its subtree is not searched further.
            marker.mark(anchor);
          }
        else
          {
            for (int expansion = frames.firstChildFrame(anchor); expansion != -1; expansion = frames.nextSiblingFrame(expansion))
              {
                // Recursion depth grows with frame depth, one call per visited frame.
                markPath(expansion, depth + 1, isStopper, stoppers, methods, marker, frames);
              }
          }
      }

    /**
     * Pairs a tree node with the frames used to compute its children.
     */
    private static final class Entry
      {
        @NotNull
        final SourcePoint node;
        @NotNull
        final ArrayList<CallFrame> paths;

        public Entry(@NotNull SourcePoint node, @NotNull ArrayList<CallFrame> paths)
          {
            this.node = node;
            this.paths = paths;
          }
      }
  }
