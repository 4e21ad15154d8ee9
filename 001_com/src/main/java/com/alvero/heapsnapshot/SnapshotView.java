/*
 * Answers per-object questions about a loaded snapshot: whether an object index is a snapshot
 * node, and that node's type, string, resolved name and edge types. Each answer is found by the
 * index's offset from firstNodeIndex. The arrays are the ones HeapSnapshotLoader filled, where
 * position 0 is the node at firstNodeIndex.
 */
package com.alvero.heapsnapshot;

import com.alvero.mapping.IdMapper;
import com.alvero.threads.ThreadIdMap;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

public class SnapshotView implements IdMapper, ThreadIdMap, com.alvero.naming.ValueNames {
  public static final String NODE_CLASS_NAME = "HeapNode";

  @NotNull
  private final NodeType[] types;
  @NotNull private final String[] strings;
  @NotNull private final String[] names;
  @NotNull
  private final EdgeTypeTable edgeTypes;
  private final int firstNodeIndex;

  public SnapshotView(int firstNodeIndex, @NotNull NodeType[] types, @NotNull String[] strings,
    @NotNull String[] names, @NotNull EdgeTypeTable edgeTypes) {
    this.firstNodeIndex = firstNodeIndex;
    this.types = types;
    this.strings = strings;
    this.names = names;
    this.edgeTypes = edgeTypes;
  }

  public boolean isNode(int objectIndex) {
    return objectIndex >= firstNodeIndex;
  }

  /**
   * Nodes map to odd numbers starting at 1. With firstNodeIndex 20, index 23 gives (23 - 20) * 2 +
   * 1 = 7, and any index below 20 gives 0.
   */
  public int toEdgeIndex(int objectIndex) {
    return objectIndex >= firstNodeIndex ? (objectIndex - firstNodeIndex) * 2 + 1 : 0;
  }

  /** The id a node has in the heap snapshot itself (odd, as toEdgeIndex gives it). */
  @Override
  public int getGlobalId(int objectIndex) {
    return toEdgeIndex(objectIndex);
  }

  @Override
  public int threadIdOf(int objectIndex) {
    // Uses the same odd per-node number as getGlobalId.
    return getGlobalId(objectIndex);
  }

  /** Whether the object has a node name and text (it is a node), as the value filters ask. */
  public boolean hasNames(int objectIndex) { return isNode(objectIndex); }

  public String getNameOf(int objectIndex) { return getName(objectIndex); }

  /**
   * Returns the node's text from the string table, which can differ from its resolved name.
   */
  public String getCommentOf(int objectIndex) { return getString(objectIndex); }

  @NotNull
  public NodeType getType(int objectIndex) {
    if (!isNode(objectIndex)) {
      Checks.fail();
    }
    return types[objectIndex - firstNodeIndex];
  }

  @NotNull
  public String getString(int objectIndex) {
    if (!isNode(objectIndex)) {
      Checks.fail();
    }
    return strings[objectIndex - firstNodeIndex];
  }

  @NotNull
  public String getName(int objectIndex) {
    if (!isNode(objectIndex)) {
      Checks.fail();
    }
    return names[objectIndex - firstNodeIndex];
  }

  public boolean canHaveEdge(int node, int edgeIndex) {
    // Edge indices are one-based, matching reference slot 1 + ei; only the lower bounds are
    // checked here.
    return node >= firstNodeIndex && edgeIndex >= 1;
  }

  @NotNull
  public EdgeType getEdgeType(int node, int edgeIndex) {
    if (!canHaveEdge(node, edgeIndex)) {
      Checks.fail();
    }
    // Converts back to the zero-based position that EdgeTypeTable was filled with.
    return edgeTypes.getEdgeType(node, edgeIndex - 1);
  }
}
