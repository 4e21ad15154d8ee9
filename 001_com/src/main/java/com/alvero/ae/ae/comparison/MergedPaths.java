/*
 * Splits one range of an object-id array into groups according to what holds each object one level
 * above the range's depth. For each object it follows depth-1 single referrers. It then files the
 * object as a root, unreachable, finalizer-held, multiply referenced, or held by instances or
 * statics of a class, counting objects per node. The counts become bucket offsets, the range is
 * reordered in place so each node's objects sit together, and each run becomes a PathGroup one
 * level deeper with a retained size. The caller's array is modified, and the groups index into it
 * by start and end.
 */
package com.alvero.ae.ae.comparison;

import app.hash.FrameStack;
import app.hash.IntList;
import app.hash.IntObjectMap;
import app.hash.IntUnaryFunction;
import com.alvero.config.ClassName;
import com.alvero.config.ObfuscationMapper;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.SystemProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class MergedPaths {
  public static final String STATICS_PREFIX = "statics or constant pool of ";

  /**
   * The fixed nodes carry negative indexes, so they never share a count slot with class nodes,
   * which are numbered from 1.
   */
  private static final ClassNode ROOTS_NODE =
      new ClassNode(new NodeKey(false, ClassName.remap(ObfuscationMapper.IDENTITY, "(roots)")), -1);
  public static final ClassNode ALL_NODE =
      new ClassNode(new NodeKey(false, ClassName.remap(ObfuscationMapper.IDENTITY, "(all)")), -2);
  private static final ClassNode UNREACHABLE_NODE =
      new ClassNode(new NodeKey(false, ClassName.remap(ObfuscationMapper.IDENTITY, "(unreachable)")), -4);
  private static final ClassNode MULTIPLE_NODE =
      new ClassNode(new NodeKey(false, ClassName.remap(ObfuscationMapper.IDENTITY, "(multiple)")), -5);
  private static final ClassNode FINALIZER_NODE =
      new ClassNode(new NodeKey(false, ClassName.remap(ObfuscationMapper.IDENTITY, "(finalizer)")), -6);

  private static final ClassNode OTHER_NODE =
      new ClassNode(new NodeKey(false, ClassName.remap(ObfuscationMapper.IDENTITY, "(other)")), -3);
  /**
   * Key of the node that gathers every statics node found in one computation.
   */
  private static final NodeKey STATICS_NODE_KEY = new NodeKey(true, ClassName.remap(ObfuscationMapper.IDENTITY, "(static and constant pool)"));

  /**
   * With fewer groups than this limit (5 unless the property is set), each group's retained size
   * is computed over its whole range. Otherwise it falls back to per-object sums.
   */
  private static final int CLASS_COUNT_LIMIT = SystemProperties.getIntProperty("yk.merged-paths.retained.size.class.count.limit", 5);

  private final int[] objectIds;
  private final Heap snapshot;
  private final PathGroup[] groups;

  public MergedPaths(int[] objectIds, Heap snapshot, PathGroup group) {
    this.objectIds = objectIds;
    this.snapshot = snapshot;
    PathGroup range = group;

    // Node assignment per object and object count per node index; later the counts are turned into
    // bucket positions.
    IntObjectMap<ClassNode> nodeOf = new IntObjectMap<>(objectIds.length, 1.0f);
    HashSet<ClassNode> classNodes = new HashSet<>();
    HashSet<ClassNode> staticNodes = new HashSet<>();
    FrameStack offsets = new FrameStack();

    HashMap<NodeKey, ClassNode> keyToNode = new HashMap<>();
    // Same key and index as OTHER_NODE, so the key-based equals treats the two as equal.
    ClassNode otherNode = new ClassNode(OTHER_NODE.key, OTHER_NODE.index);
    for (int pos = range.start; pos < range.end; pos++) {
      int id = this.objectIds[pos];
      IntList path = new IntList();
      path.add(id);
      // Starting from one id, each step keeps at most one referrer per entry, so the path holds
      // one object, or none once an object without a single referrer is met.
      for (int i = 0; i < range.depth - 1; i++) {
        path = nextReferrers(path);
      }

      // Breaking out of this block skips the next-level lookup, so a root or unmarked object on
      // the path leaves the object in ROOTS_NODE or UNREACHABLE_NODE.
      checkWithNextLevel: {
        MemPartMarker marker = this.snapshot.getReachableMarker();
        checkIfRoot:
        {
          for (int i = 0; i < path.size(); i++) {
            int referrer = path.get(i);
            if (this.snapshot.getRootType(referrer, true) != 0) {
              markNode(nodeOf, offsets, id, ROOTS_NODE);
              break checkWithNextLevel;
            }
            if (!marker.isMarked(referrer)) {
              markNode(nodeOf, offsets, id, UNREACHABLE_NODE);
              break checkWithNextLevel;
            }
          }
        }

        path = nextReferrers(path);

        ClassNode node = null;
        boolean singleNode = true;
        // With no single referrer one level up, the object is filed under finalizer when its own
        // reachability level is FINALIZER, and under multiple otherwise.
        if (path.isEmpty()) {
          if (this.snapshot.getReachability(id) == ReachabilityLevel.FINALIZER) {
            node = FINALIZER_NODE;
          } else {
            node = MULTIPLE_NODE;
          }
        } else {
          for (int i = 0; i < path.size(); i++) {
            int referrer = path.get(i);
            NodeKey key;
            // A class object as referrer keys the node as statics of the represented class, not as
            // an instance of the class object's own class.
            if (this.snapshot.isClassObject(referrer)) {
              key = new NodeKey(true, this.snapshot.getRepresentedClass(referrer).getClassDescriptor().getClassName());
            } else {
              ClassName className = this.snapshot.getClassOf(referrer).getClassDescriptor().getClassName();
              key = new NodeKey(false, className);
            }

            ClassNode classNode = keyToNode.get(key);
            if (classNode == null) {
              // New class nodes are numbered 1, 2, 3 and so on, in order of first appearance.
              classNode = new ClassNode(key, keyToNode.size() + 1);
              keyToNode.put(key, classNode);
            }

            if (node == null) {
              node = classNode;
            } else if (!node.equals(classNode)) {
              singleNode = false;
            }

            if (classNode.isStatic()) {
              staticNodes.add(classNode);
            } else {
              classNodes.add(classNode);
            }
          }
        }

        markNode(nodeOf, offsets, id, Checks.requireNonNull(singleNode ? node : otherNode));
      }
    }

    // The statics node takes the next free index but is not put in keyToNode, so no object is ever
    // assigned to it.
    if (!staticNodes.isEmpty()) {
      ClassNode staticsNode = new ClassNode(STATICS_NODE_KEY, keyToNode.size() + 1);
      staticsNode.staticNodes = staticNodes.toArray(new ClassNode[0]);
      classNodes.add(staticsNode);
    }

    // Each construction has its own other node, so this list belongs to this computation. The list
    // holds every class node seen, plus the statics node when there is one.
    otherNode.nodes = classNodes.toArray(new ClassNode[0]);

    // turn per-node counts into start offsets of each node's bucket
    offsets.transformValues(new IntUnaryFunction() {
      int offset;

      @Override
      public int execute(int classCount) {
        // Running prefix sum: counts 2, 1, 3 visited in that order become offsets 0, 2, 3.
        int oldOffset = offset;
        offset += classCount;
        return oldOffset;
      }
    });

    // reorder the range in place so that objects of the same node are adjacent
    int base = range.start;
    int rangeLen = range.end - base;
    // Each object is swapped into the next free slot of its node's bucket. The marker records
    // filled slots shifted by one, so slot k is bit k+1 and rangeLen+1 bits are needed. The while
    // loop keeps placing whatever lands at position i until i itself is filled. Example: a(X),
    // b(Y), c(X), with X at offset 0 and Y at 2, end as a, c, b.
    try (MemPartMarker arranged = snapshot.createMarker(rangeLen + 1)) {
      for (int i = 0; i < rangeLen; i++) {
        while (!arranged.isMarked(i + 1)) {
          int id = this.objectIds[base + i];
          ClassNode classNode = nodeOf.get(id);
          int set = classNode.index;
          int offset = offsets.get(set);
          int nextObjectId = base + offset;
          int temp = this.objectIds[nextObjectId];
          this.objectIds[nextObjectId] = id;
          this.objectIds[base + i] = temp;
          arranged.mark(offset + 1);

          // Moves the node's next free slot forward so its next object lands right after this one.
          offsets.add(set, 1);
        }
      }
    }

    ClassNode prev = null;
    int groupStart = range.start;
    ArrayList<PathGroup> groupList = new ArrayList<>();
    // Runs of equal nodes become groups one level deeper. An empty range leaves prev null and
    // fails the check below.
    for (int pos = range.start; pos < range.end; pos++) {
      int id = this.objectIds[pos];
      ClassNode current = nodeOf.get(id);
      if (prev != null && !current.equals(prev)) {
        groupList.add(new PathGroup(snapshot, objectIds, prev, groupStart, pos, range.depth + 1));
        groupStart = pos;
      }

      prev = current;
    }

    Checks.requireNonNull(prev);
    groupList.add(new PathGroup(snapshot, objectIds, prev, groupStart, range.end, range.depth + 1));
    groups = groupList.toArray(new PathGroup[0]);

    for (PathGroup g : groups) {
      // The limit is checked against the number of groups, so either every group gets the
      // calculator's result or every group gets a sum.
      if (groups.length < CLASS_COUNT_LIMIT) {
        g.retainedSize = this.snapshot.getRetainedSizeCalculator().compute(this.objectIds, g.start, g.end);
      } else {
        g.retainedSize = sumRetained(g);
      }
    }
  }

  private static void markNode(
      @NotNull IntObjectMap<ClassNode> nodes,
      @NotNull FrameStack offsets,
      int id,
      @NotNull ClassNode node) {
    nodes.put(id, node);
    offsets.add(node.index, 1);
  }

  // a sum over more than one object is returned negated
  private long sumRetained(PathGroup g) {
    // Example: retained sizes 10, 20, 5 give 10, then -30, then -35.
    long sum = 0;
    for (int i = g.start; i < g.end; i++) {
      int id = objectIds[i];
      if (sum == 0) {
        sum = snapshot.getRetainedSize(id);
      } else if (sum > 0) {
        sum = -sum;
        sum -= snapshot.getRetainedSize(id);
      } else {
        sum -= snapshot.getRetainedSize(id);
      }
    }

    return sum;
  }

  /**
   * Maps each id to its single referrer and drops ids whose referrer is 0, so the result is never
   * longer than the input.
   */
  private IntList nextReferrers(@NotNull IntList objectIds) {
    IntList out = new IntList();
    for (int i = 0; i < objectIds.size(); i++) {
      int id = objectIds.get(i);
      int referrer = snapshot.getSingleReferrer(id);
      if (referrer == 0) {
        continue;
      }

      out.add(referrer);
    }
    return out;
  }

  public PathGroup[] getGroups() {
    return groups;
  }

  /**
   * Adjacent ids [start, end) in the shared array, all assigned the same node. The node is the
   * holder reached after depth-1 single-referrer steps from each object.
   */
  public static final class PathGroup extends com.alvero.allocation.ClassName {
    public final ClassNode node;
    public final int start;
    public final int end;
    public final int depth;
    final boolean allReachable;
    public long retainedSize;

    public PathGroup(@NotNull Heap snapshot, @NotNull int[] objectIds, ClassNode node, int start, int end, int depth) {
      super(node.key.className, Integer.MAX_VALUE, 0);
      this.node = node;
      this.start = start;
      this.end = end;
      this.depth = depth;
      // True only when every object's chain of depth-1 single referrers exists and ends at a root;
      // an empty group yields true.
      allReachable = checkReachable(snapshot, objectIds);
    }

    private boolean checkReachable(@NotNull Heap snapshot, @NotNull int[] objectIds) {
      for (int pos = start; pos < end; pos++) {
        int id = objectIds[pos];
        for (int i = 0; i < depth - 1; i++) {
          id = snapshot.getSingleReferrer(id);
          if (id == 0) {
            return false;
          }
        }

        if (snapshot.getRootType(id, true) == 0) {
          return false;
        }
      }

      return true;
    }

    public boolean isRoots() {
      return ROOTS_NODE.equals(node);
    }

    public boolean isMultiple() {
      return MULTIPLE_NODE.equals(node);
    }

    public boolean isFinalizer() {
      return FINALIZER_NODE.equals(node);
    }

    public boolean isUnreachable() {
      return UNREACHABLE_NODE.equals(node);
    }

    public boolean isAll() {
      return ALL_NODE.equals(node);
    }

    public boolean hasNodes() {
      return node.nodes != null;
    }

    public boolean hasStaticNodes() {
      return node.staticNodes != null;
    }

    /**
     * True for the fixed special nodes and for any node that carries a node list or a statics
     * list.
     */
    public boolean isSpecial() {
      return isRoots() || isMultiple() || isFinalizer() || isUnreachable() || isAll() || hasNodes() || hasStaticNodes();
    }

    /** The names MergedPathsPanel asks by. */
    public boolean isGcRoot() { return isRoots(); }

    public boolean isMultiRetained() { return isMultiple(); }

    public boolean isFinalizable() { return isFinalizer(); }

    public boolean isAllObjects() { return isAll(); }

    public boolean isClassNode() { return isSpecial(); }

    public boolean isByClass() { return hasNodes(); }

    public boolean isStatic() { return hasStaticNodes(); }

    public com.alvero.config.ClassName getOwnerClass() { return getClassName(); }
  }

  /**
   * Equality and hash use only the key, so two nodes with different indexes but the same key
   * compare equal.
   */
  public static final class ClassNode {
    private final NodeKey key;
    private final int index;
    /**
     * Here, nodes is set only on the computation's other node, and staticNodes only on the statics
     * node.
     */
    public ClassNode[] nodes;
    public ClassNode[] staticNodes;

    public ClassNode(@NotNull NodeKey key, int index) {
      this.key = key;
      this.index = index;
    }

    public boolean isStatic() {
      return key.statics;
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof ClassNode && ((ClassNode) obj).key.equals(key);
    }

    @Override
    public int hashCode() {
      return key.hashCode();
    }

    @Override
    public String toString() {
      String displayName = key.className.getDisplayName();
      return key.statics ? STATICS_PREFIX + displayName : displayName;
    }
  }

  private static final class NodeKey {
    public final boolean statics;
    @NotNull
    public final ClassName className;

    public NodeKey(boolean statics, @NotNull ClassName className) {
      this.statics = statics;
      this.className = className;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o instanceof NodeKey) {
        NodeKey nodeKey = (NodeKey) o;
        if (statics != nodeKey.statics) {
          return false;
        }
        if (!className.equals(nodeKey.className)) {
          return false;
        }

        return true;
      }
      return false;
    }

    @Override
    public int hashCode() {
      int result = statics ? 1 : 0;
      result = 29 * result + className.hashCode();
      return result;
    }
  }
}
