package com.alvero.ak.alloc;

import com.alvero.util2.Checks;
import com.alvero.graph.CallFrame;
import com.alvero.graph.Database;
import com.alvero.graph.ExclusiveWeight;
import com.alvero.graph.FilteredRowCache;
import com.alvero.graph.FrameTable;
import com.alvero.graph.HeapUtils;
import com.alvero.graph.Method;
import com.alvero.graph.Metric;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.SnapshotData;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.query.CountColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a merged call tree of methods below each of the given root methods.
 * <p/>
 * The tree is built lazily, one level at a time, and separately for each root.
 */
final class CallGraphIndex {
    /**
     * One entry per root, in the order of rootMethods: the branches of the deepest level built so
     * far. The next miss in getChildren builds their children.
     */
    @NotNull
    private final List<Branch>[] pendingBranches;
    /**
     * Per root, the children of every node expanded so far, keyed by the parent node.
     */
    @NotNull
    private final HashMap<PlainRow, ArrayList<PlainRow>>[] childCache;
    @NotNull
    private final Database callTree;
    @NotNull
    private final Metric[] metrics;
    @NotNull
    private final PlainRow[] rootNodes;
    /**
     * Per root, the root frames left after removeNodesWithMarkedParent. The upward walk in
     * getChildren stops at them.
     */
    @NotNull
    private final PooledBitMarker[] pathMarks;
    @NotNull
    private final Method[] rootMethods;

    /**
     * Every array is sized by methodPrefix.length, and position n of each belongs to
     * methodPrefix[n]. A null mask keeps all frames of each root.
     */
    public CallGraphIndex(
            @NotNull Database callTree, @NotNull Metric[] metrics,
            @Nullable PooledBitMarker mask, @NotNull Method[] methodPrefix
    ) {
        this.rootMethods = methodPrefix;
        this.rootNodes = new PlainRow[methodPrefix.length];
        this.pendingBranches = new List[methodPrefix.length];
        this.childCache = new HashMap[methodPrefix.length];
        this.pathMarks = new PooledBitMarker[methodPrefix.length];

        this.callTree = callTree;
        this.metrics = metrics;

        SnapshotData state = this.callTree.getState().getState();
        for (int n = 0; n < methodPrefix.length; n++) {
            Method root = methodPrefix[n];

            // Frames of the root method, optionally restricted to the mask
            PooledBitMarker allPaths = HeapUtils.objectsOfClass(state, root);
            if (mask != null) {
                allPaths.intersect(mask);
            }

            // Marks at which walking up the frame chain stops
            PooledBitMarker cutoffMarks = state.getReader();
            cutoffMarks.union(allPaths);
            HeapUtils.removeNodesWithMarkedParent(state.getReferenceTable(), cutoffMarks);

            this.pathMarks[n] = cutoffMarks;
            // The last argument is the root index n. Child nodes copy it from their parent's
            // depth, so depth selects this root's arrays.
            PlainRow rootNode = new PlainRow(root, 0, new long[this.metrics.length], null, n);
            BitMarkerIterator it = allPaths.iterate();

            // Recursive frames only add to exclusive and count metrics
            while (it.advance()) {
                int frame = it.current();
                boolean recursive = state.isReferenceMarked(frame);

                for(int i = 0; i < this.metrics.length; i++) {
                    Metric col = this.metrics[i];
                    if (!recursive || col instanceof ExclusiveWeight || col instanceof CountColumn) {
                        rootNode.weights[i] += col.getSampleValue(frame);
                    }
                }
            }

            this.rootNodes[n] = rootNode;
            this.childCache[n] = new HashMap<>();

            // The root's frames start the first level of expansion
            ArrayList<CallFrame> firstMembers = new ArrayList<>();
            it = allPaths.iterate();
            while(it.advance()) {
                CallFrame frame1 = new CallFrame(it.current());
                firstMembers.add(frame1);
            }
            Branch init = new Branch(rootNode, firstMembers);
            // The list is only read. getChildren replaces the whole list instead of changing it.
            this.pendingBranches[n] = Collections.singletonList(init);
        }
    }

    /**
     * @param rootIndex index of the root method
     * @return the precomputed node of that root
     */
    @NotNull
    public PlainRow getRootNode(int rootIndex) {
        return this.rootNodes[rootIndex];
    }

    /**
     * Returns the children of the given node. On the first request for a level,
     * the children of all nodes of that level of the same root are computed and cached.
     */
    @NotNull
    public ArrayList<PlainRow> getChildren(@NotNull PlainRow key) {
        // depth holds the root index, not a tree level, so caching and expansion are per root.
        int parentRank = key.depth;
        ArrayList<PlainRow> children = this.childCache[parentRank].get(key);
        if (children != null) {
            return children;
        }

        // A miss expands the whole pending level of this root at once. The key is expected to be
        // cached already or to be a node of that level.
        List<Branch> prevParents = this.pendingBranches[parentRank];
        List<Branch> branches = new ArrayList<>();

        ProfilingContext profilingContext = this.callTree.getState();
        FilteredRowCache sources = profilingContext.getSources();
        FrameTable chain = profilingContext.getMarkers();

        for (Branch branch1 : prevParents) {
            // These maps are per branch, so the same method under different parents gets separate
            // nodes. Under one parent, all its frames merge into one node.
            HashMap<Method, PlainRow> methodRelayNodes = new HashMap<>();
            HashMap<Method, ArrayList<CallFrame>> methodPredecessors = new HashMap<>();

            for (CallFrame fr : branch1.members) {
                for (int frame : sources.getRowIndices(fr.getIndex())) {
                    Method method = profilingContext.methodAt(frame);
                    PlainRow methodNode = methodRelayNodes.get(method);
                    if (methodNode == null) {
                        // Also created for calls into the root method. Such a node keeps zero
                        // weights and gets no frames, so it never becomes a Branch and is never
                        // expanded.
                        methodNode = new PlainRow(
                                method, 0,
                                new long[metrics.length], null, parentRank
                        );
                        methodRelayNodes.put(method, methodNode);
                    }

                    // Calls back into the root method are shown as recursive and not expanded further
                    if (method != this.rootMethods[parentRank]) {
                        ArrayList<CallFrame> frames = methodPredecessors.computeIfAbsent(
                                method, k -> new ArrayList<>()
                        );
                        frames.add(new CallFrame(frame));
                        boolean recursive = false;
                        // Inclusive metrics skip frames whose method is already on the stack above the root
                        boolean rootIsPresent = false;
                        // The walk ends at frame 0 or at a frame in pathMarks. Frames between this
                        // frame and the nearest root frame are not compared with method.
                        for(
                                int parent = chain.parentFrameOf(frame);
                                parent != 0 && !this.pathMarks[parentRank].isMarked(parent);
                                parent = chain.parentFrameOf(parent)
                        ) {
                            Method parentMethod = profilingContext.methodOf(parent);
                            if (!rootIsPresent && parentMethod == this.rootMethods[parentRank]) {
                                rootIsPresent = true;
                            } else if (rootIsPresent && parentMethod == method) {
                                recursive = true;
                                break;
                            }
                        }
                        for(int i = 0; i < metrics.length; i++) {
                            Metric col = metrics[i];
                            if (!recursive || col instanceof ExclusiveWeight || col instanceof CountColumn) {
                                methodNode.weights[i] += col.getSampleValue(frame);
                            }
                        }
                    }
                }
            }
            ArrayList<PlainRow> branchPoints = new ArrayList<>(methodRelayNodes.values());
            // The entry is stored even when empty, so a leaf is answered from the cache next time.
            childCache[parentRank].put(branch1.node, branchPoints);

            // Only nodes with frames of their own are expanded on the next level
            for (PlainRow subCall : branchPoints) {
                // Null only for nodes of calls into the root method, which received no frames.
                ArrayList<CallFrame> withCall = methodPredecessors.get(subCall.point);
                if (withCall != null) {
                    branches.add(new Branch(subCall, withCall));
                }
            }
        }
        // The cached children stay. Only the set of branches to expand moves one level down.
        pendingBranches[parentRank] = branches;

        return childCache[parentRank].get(key);
    }

    private static final class Branch {
        @NotNull
        final PlainRow node;
        @NotNull
        final ArrayList<CallFrame> members;

        public Branch(@NotNull PlainRow node, @NotNull ArrayList<CallFrame> members) {
            this.node = node;
            this.members = members;
        }
    }

    /**
     * Marks in {@code collector} the frames reached from the frames of {@code marker}
     * by following the methods of {@code combo} in order.
     */
    public static void markMatchingPaths(
            @NotNull PooledBitMarker marker, @NotNull SnapshotData state, @NotNull FilteredRowCache cacheOfKids,
            @NotNull Method[] combo, @NotNull PooledBitMarker collector
    ) {
        // combo must not be empty, because combo[0] is read for every frame of marker.
        Checks.checkNoNullElements(combo);

        PooledBitMarker marked = cacheOfKids.getMarkedFrames();
        for (BitMarkerIterator it = marker.iterate(); it.advance();) {
            int frame = it.current();
            // Each start frame is matched at level 0, so only frames of combo[0]'s method lead to
            // any mark.
            markPathRecursive(frame, 0, false, marked, combo, collector, state.getReferenceTable());
        }
        HeapUtils.markAllReachable(state, collector);
    }

    // Below a matched frame that is marked, marked frames are passed through without advancing in the chain.
    private static void markPathRecursive(
            int frame, int level, boolean added,
            @NotNull PooledBitMarker marked, @NotNull Method[] combo,
            @NotNull PooledBitMarker collector, @NotNull FrameTable chain
    ) {
        boolean isMarked = marked.isMarked(frame);
        if (added && isMarked) {
            for (int next = chain.firstChildOf(frame); next != -1; next = chain.nextSiblingOf(next)) {
                markPathRecursive(next, level, true, marked, combo, collector, chain);
            }
        } else {
            Method currentMethod = chain.findMethod(frame);
            // Identity comparison. A frame of another method ends this path with nothing marked.
            if (combo[level] == currentMethod) {
                // Only frames of combo's last method are collected. For {A, B}, a B child of a
                // matching A frame is marked.
                if (level == combo.length - 1) {
                    collector.mark(frame);
                } else {
                    for(int next = chain.firstChildOf(frame); next != -1; next = chain.nextSiblingOf(next)) {
                        // This frame's own mark becomes added, so its marked descendants pass
                        // through without using up a level. Recursion depth follows the depth of
                        // the frame tree.
                        markPathRecursive(next, level + 1, isMarked, marked, combo, collector, chain);
                    }
                }
            }
        }
    }
}
