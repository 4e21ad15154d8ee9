/*
 * Groups a slice of an object id array by what dominates each object at a given depth. It reorders
 * that slice in place so each group is contiguous, and returns one DominatorRange per group with a
 * retained size. The constructor does all the work in three passes. First it assigns every object
 * in the range to a MergedNode and counts members per node id. Then it turns the counts into
 * offsets and swaps each object into its group's block. Last, it cuts the block runs into
 * DominatorRange objects one level deeper, the same form the constructor accepts as input. The
 * caller's array is reordered, because the constructor stores the reference and does not copy it.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.alloc.ClassName;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.core.snapshot.HeapMarker;
import app.hash.IntBuffer;
import app.hash.IntIntMap;
import app.hash.IntMap;
import com.alvero.collect.ints.LicenseComparable;
import com.alvero.reference.ClassRef;
import com.alvero.reference.ClassResolver;
import com.alvero.util2.Checks;
import com.alvero.support.SystemProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

public final class MergedPaths {
    /**
     * Prepended by MergedNode.toString for nodes whose key is marked statics.
     */
    public static final String staticsPrefix = "statics or constant pool of ";

    /**
     * A group label: a class reference plus a statics flag, with an id used to count and order
     * members. Equality and hashing use only the key, so two nodes with the same key but different
     * ids are equal.
     */
    public static final class MergedNode {
        private final NodeKey key;
        private final int id;
        /**
         * Set only on the per-instance "other" group node, to the non-statics nodes met while
         * classifying, plus one combined statics node if any statics were seen.
         */
        public MergedNode[] children;
        /**
         * Set only on the combined statics node, listing every statics node met while classifying.
         */
        public MergedNode[] staticsChildren;

        public MergedNode(final @NotNull NodeKey key, final int id) {
            //noinspection ConstantConditions
            if (key == null) throw new IllegalArgumentException("Parameter 1 must not be null");

            this.key = key;
            this.id = id;
        }

        public boolean isStatics() {
            return key.statics;
        }

        @Override public boolean equals(Object o) {
            return o instanceof MergedNode && ((MergedNode) o).key.equals(key);
        }

        @Override public int hashCode() {
            return key.hashCode();
        }

        @Override public String toString() {
            String name = key.label.getInternalName();
            return key.statics ? staticsPrefix + name : name;
        }

    }

    /**
     * One contiguous block [start, end) of the object id array, all mapped to the same node, plus
     * the depth at which those objects were grouped.
     */
    public static final class DominatorRange extends ClassName {
        public final MergedNode node;
        /**
         * True only if every member has an ancestor depth-1 dominator steps up and that ancestor
         * has non-zero flags; true for an empty block.
         */
        final         boolean   membersValid;
        /**
         * inclusive
         */
        public final  int       start;
        /**
         * exclusive
         */
        public final  int       end;

        public final int  depth;
        /**
         * Either an exact combined size or an encoded sum from retainedSizeOf, depending on how
         * many groups were built.
         */
        public       long retainedSize;

        public DominatorRange(@NotNull HeapSnapshot snapshot, @NotNull int[] objectIds, MergedNode node, int start, int end, int depth) {
            super(node.key.label, Integer.MAX_VALUE, 0);
            //noinspection ConstantConditions
            if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");
            //noinspection ConstantConditions
            if (objectIds == null) throw new IllegalArgumentException("Parameter 2 must not be null");

            this.node = node;
            this.start = start;
            this.end = end;
            this.depth = depth;

            membersValid = checkMembers(snapshot, objectIds);
        }

        /**
         * Walks depth-1 dominator steps from each member and fails as soon as a step reaches 0 or
         * the final ancestor has zero flags. For example, with depth 1 no steps are taken, so each
         * member's own flags are tested.
         */
        private boolean checkMembers(final @NotNull HeapSnapshot snapshot, final @NotNull int[] objectIds) {
            //noinspection ConstantConditions
            if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");
            //noinspection ConstantConditions
            if (objectIds == null) throw new IllegalArgumentException("Parameter 2 must not be null");

            for (int i = start; i < end; i++) {
                int o = objectIds[i];
                for (int d = 0; d < depth - 1; d++) {
                    o = snapshot.getDominator(o);
                    if (o == 0) return false;
                }
                if (snapshot.getFlags(o, true) == 0) return false;
            }
            return true;
        }

        public boolean isRootsNode() {
            return rootsNode.equals(node);
        }

        public boolean isMultipleNode() {
            return multipleNode.equals(node);
        }

        public boolean isFinalizerNode() {
            return finalizerNode.equals(node);
        }

        public boolean isUnreachableNode() {
            return unreachableNode.equals(node);
        }

        public boolean isAllNode() {
            return allNode.equals(node);
        }

        public boolean hasMergedChildren() {
            return (node.children != null);
        }

        public boolean hasStaticsChildren() {
            return (node.staticsChildren != null);
        }

        /**
         * True for any of the fixed nodes, or for a node that carries child arrays (the "other"
         * group node and the combined statics node).
         */
        public boolean isSpecialNode() {
            return (this.isRootsNode() || this.isMultipleNode() || this.isFinalizerNode() || this.isUnreachableNode() || this.isAllNode() || this.hasMergedChildren() || this.hasStaticsChildren());
        }
    }

    /**
     * Key for the combined statics node built at the end of the constructor; no object is ever
     * marked with it.
     */
    private static final NodeKey              staticsAndPoolKey   = new NodeKey(true, ClassRef.of(ClassResolver.identity, "(static and constant pool)"));
    /**
     * Fixed nodes use negative ids so they never collide with the ids 1, 2, 3, … given to
     * per-class nodes.
     */
    private static final MergedNode           rootsNode           = new MergedNode(new NodeKey(false, ClassRef.of(ClassResolver.identity, "(roots)")), -1);
    public static final  MergedNode           allNode             = new MergedNode(new NodeKey(false, ClassRef.of(ClassResolver.identity, "(all)")), -2);
    private static final MergedNode           unreachableNode     = new MergedNode(new NodeKey(false, ClassRef.of(ClassResolver.identity, "(unreachable)")), -4);
    private static final MergedNode           multipleNode        = new MergedNode(new NodeKey(false, ClassRef.of(ClassResolver.identity, "(multiple)")), -5);
    private static final MergedNode           finalizerNode       = new MergedNode(new NodeKey(false, ClassRef.of(ClassResolver.identity, "(finalizer)")), -6);
    private static final MergedNode           otherNode           = new MergedNode(new NodeKey(false, ClassRef.of(ClassResolver.identity, "(other)")), -3);
    /**
     * Group-count threshold below which retained sizes are computed exactly; 5 is the default
     * passed in.
     */
    private static final int                  mergedClassCountLimit = SystemProperties.getInt("yk.merged-paths.retained.size.class.count.limit", 5);
    private final        int[]                objectIds;
    private final        HeapSnapshot         snapshot;
    private final        DominatorRange[]     groups;

    public MergedPaths(int[] objectIds, HeapSnapshot snapshot, DominatorRange range) {
        this.objectIds = objectIds;
        this.snapshot = snapshot;
        IntMap<MergedNode>   objectIdToNode    = new IntMap<MergedNode>(objectIds.length, 1.0f);
        final HashSet<MergedNode>    others             = new HashSet<MergedNode>();
        final HashSet<MergedNode>    statics            = new HashSet<MergedNode>();
        final IntIntMap              idToChildCount     = new IntIntMap();
        final HashMap<NodeKey, MergedNode> nodeKeyToMergedNode = new HashMap<NodeKey, MergedNode>();
        // A fresh copy of the shared static "other" node, so setting its children below does not
        // change the static instance. It equals otherNode because it has the same key.
        final MergedNode             otherGroupNode     = new MergedNode(otherNode.key, otherNode.id);

        // Classification pass: each object gets one node, and its node id's count is incremented.
        for (int i = range.start; i < range.end; i++) {
            int       n            = this.objectIds[i];
            IntBuffer dominators   = new IntBuffer();
            boolean   pastDominate = false;
            dominators.add(n);
            // Climbs depth-1 dominator levels. Ids whose dominator is 0 are dropped, so the buffer
            // can become empty, which leads to the finalizer or multiple case below.
            for (int d = 0; d < range.depth - 1; d++) {
                dominators = this.dominatorsOf(dominators);
            }
            final HeapMarker reachable = this.snapshot.getReachableSet();
            label:
            for (int d = 0; d < dominators.size(); d++) {
                int o = dominators.get(d);
                if (this.snapshot.getFlags(o, true) != 0) {
                    markNode(objectIdToNode, idToChildCount, n, rootsNode);
                    pastDominate = true;
                    break label;
                } else if (!reachable.isMarked(o)) {
                    markNode(objectIdToNode, idToChildCount, n, unreachableNode);
                    pastDominate = true;
                    break label;
                }
            }
            if (pastDominate) continue;
            MergedNode prevFirst = null;
            boolean    allSame   = true;

            // One more dominator level up gives the objects whose class names the group.
            final IntBuffer roots = this.dominatorsOf(dominators);
            if (roots.isEmpty()) {
                // With nothing above, only the object's finalizer reachability separates the
                // finalizer group from the multiple group.
                if (this.snapshot.getReachability(n) == ReachabilityLevel.FINALIZER) {
                    prevFirst = finalizerNode;
                } else {
                    prevFirst = multipleNode;
                }
            } else {
                for (int d = 0; d < roots.size(); d++) {
                    int o = roots.get(d);
                    NodeKey key;
                    // A class object gets a statics key for its own class info; any other object
                    // gets a non-statics key for the class it is an instance of.
                    if (this.snapshot.isClass(o)) {
                        key = new NodeKey(true, this.snapshot.getClassInfo(o).getType().getClassRef());
                    } else {
                        key = new NodeKey(false, this.snapshot.getClassInfoOf(o).getType().getClassRef());
                    }
                    MergedNode next = nodeKeyToMergedNode.get(key);
                    if (next == null) {
                        // Per-class node ids start at 1 and follow creation order, so they key
                        // idToChildCount alongside the negative fixed ids.
                        next = new MergedNode(key, nodeKeyToMergedNode.size() + 1);
                        nodeKeyToMergedNode.put(key, next);
                    }

                    if (prevFirst == null) {
                        prevFirst = next;
                    } else if (!prevFirst.equals(next)) {
                        allSame = false;
                    }

                    MergedNode n2 = next;
                    if (!n2.isStatics()) {
                        others.add(n2);
                    } else {
                        statics.add(n2);
                    }
                }
            }

            // Falls back to the shared "other" group only if the dominators found map to different
            // nodes.
            MergedNode root = (allSame) ? prevFirst : otherGroupNode;
            if (root == null)
                Checks.fail();
            markNode(objectIdToNode, idToChildCount, n, root);
        }

        if (!statics.isEmpty()) {
            // Gets the next unused id, but this node only appears as a child of the "other" group
            // and never holds objects itself.
            MergedNode staticRoot = new MergedNode(staticsAndPoolKey, nodeKeyToMergedNode.size() + 1);
            staticRoot.staticsChildren = statics.toArray(new MergedNode[0]);
            others.add(staticRoot);
        }
        otherGroupNode.children = others.toArray(new MergedNode[0]);

        // turn per-node counts into start offsets within the range
        idToChildCount.transformValues(new LicenseComparable() {
            int  next;

            @Override
            public int execute(int param) {
                int value = next;
                next += param;
                return value;
            }
        });
        int        offset = range.start;
        int        count  = range.end - offset;
        // Marker bits 1..count record which slots (newIndex + 1) already hold their final object,
        // so the marker is sized count+1.
        try (HeapMarker marker = snapshot.getFlagsFor(count + 1)) {
            for (int i = 0; i < count; i++) {
                // In-place counting sort. The object at slot i is swapped to its group's next free
                // offset, and whatever was there moves to slot i and is handled next. Each swap
                // fills one new slot, so the loop ends; an object already in place swaps with
                // itself.
                while (!marker.isMarked(i + 1)) {
                    int object = this.objectIds[offset + i];
                    MergedNode merged = objectIdToNode.get(object);
                    int id = merged.id;
                    int newIndex = idToChildCount.get(id);
                    int j = offset + newIndex;
                    int temp = this.objectIds[j];
                    this.objectIds[j] = object;
                    this.objectIds[offset + i] = temp;
                    marker.mark(newIndex + 1);
                    // Advances the group's offset so the next member goes one slot further.
                    idToChildCount.increment(id, 1);
                }
            }

        }
        MergedNode prev = null;
        int        from = range.start;
        ArrayList<DominatorRange> nodes = new ArrayList<DominatorRange>();
        // After sorting, each node's members are adjacent, so every change of node between
        // neighbours ends one range.
        for (int i = range.start; i < range.end; i++) {
            int cur  = this.objectIds[i];
            MergedNode curMergedNode = objectIdToNode.get(cur);
            if (prev != null && !curMergedNode.equals(prev)) {
                nodes.add(new DominatorRange(snapshot, objectIds, prev, from, i, range.depth + 1));
                from = i;
            }
            prev = curMergedNode;
        }
        // An empty range leaves prev null and is reported through Checks.fail before any range is
        // built.
        if (prev == null) {
            Checks.fail();
        }

        // Closes the last run, which the loop never reaches.
        nodes.add(new DominatorRange(snapshot, objectIds, prev, from, range.end, range.depth + 1));

        this.groups = nodes.toArray(new DominatorRange[0]);

        for (DominatorRange node : this.groups) {
            // With few groups each gets an exact combined retained size for its block; otherwise
            // the cheaper per-object sum is used.
            if (groups.length < mergedClassCountLimit) {
                node.retainedSize = (this.snapshot.getRetainer().computeRetainedSize(this.objectIds, node.start, node.end));
            } else {
                node.retainedSize = retainedSizeOf(node);
            }
        }
    }

    /**
     * Records the object's group and raises that group's member count, which later becomes its
     * offset.
     */
    private static void markNode(final @NotNull IntMap<MergedNode> objectIdToNode, final @NotNull IntIntMap idToChildCount, final int object, final @NotNull MergedNode node) {
        //noinspection ConstantConditions
        if (objectIdToNode == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        //noinspection ConstantConditions
        if (idToChildCount == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        //noinspection ConstantConditions
        if (node == null) throw new IllegalArgumentException("Parameter 4 must not be null");

        objectIdToNode.put(object, node);
        idToChildCount.increment(node.id, 1);
    }

    // a negative result marks a sum of several objects' retained sizes
    private long retainedSizeOf(final DominatorRange node) {
        // For example, sizes 10, 20, 5 give 10, then -10-20 = -30, then -35. A single object stays
        // positive, and leading zero sizes leave size at 0, so the next object starts the sum
        // afresh.
        long size = 0;
        for (int i = node.start; i < node.end; i++) {
            int o = objectIds[i];
            if (size == 0) {
                size = snapshot.getRetainedSize(o);
            } else if (size > 0) {
                size = -size;
                size -= snapshot.getRetainedSize(o);
            } else {
                size -= snapshot.getRetainedSize(o);
            }
        }
        return size;
    }

    /**
     * Maps each id to its dominator, dropping ids whose dominator is 0, so the result is never
     * longer than the input.
     */
    private IntBuffer dominatorsOf(@NotNull IntBuffer from) {
        //noinspection ConstantConditions
        if (from == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        IntBuffer result = new IntBuffer();
        for (int i = 0; i < from.size(); i++) {
            int o       = from.get(i);
            int dominator = snapshot.getDominator(o);
            if (dominator != 0) {
                result.add(dominator);
            }
        }
        return result;
    }

    /**
     * Returns the internal array itself, so changes made by callers are seen here.
     */
    public DominatorRange[] getGroups() {
        return (DominatorRange[]) this.groups;
    }

    private static final class NodeKey {
        public final boolean        statics;
        @NotNull
        public final ClassRef label;

        public NodeKey(final boolean statics, final @NotNull ClassRef label) {
            //noinspection ConstantConditions
            if (label == null) throw new IllegalArgumentException("Parameter 2 must not be null");

            this.statics = statics;
            this.label = label;
        }

        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof NodeKey)) return false;

            NodeKey nodeKey = (NodeKey) o;

            if (statics != nodeKey.statics) return false;
            if (!label.equals(nodeKey.label)) return false;

            return true;
        }

        /**
         * Combines the flag as 1 or 0 with the label's hash, matching equals, which compares the
         * same two fields.
         */
        @Override public int hashCode() {
            int result;
            result = ((statics) ? 1 : 0);
            result = 29 * result + label.hashCode();
            return result;
        }
    }
}
