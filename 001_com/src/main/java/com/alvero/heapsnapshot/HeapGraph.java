/*
 * Holds per-node snapshot metadata in arrays indexed by node id minus firstNodeId. Ids below
 * firstNodeId belong to synthetic classes and fail isNode, and every array accessor checks isNode
 * first.
 */
package com.alvero.heapsnapshot;

import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;

public class HeapGraph {

  public static final String HEAP_NODE_NAME = "HeapNode";

  @NotNull
  private final NodeType[] nodeTypes;

  /**
   * HeapSnapshotParser passes the raw node names from the string table as this array.
   */
  @NotNull
  private final String[] edgeNames;

  /**
   * HeapSnapshotParser passes the resolved class name of each node as this array, so getNodeName
   * returns that class name.
   */
  @NotNull
  private final String[] nodeNames;

  @NotNull
  private final EdgeTypeTable edgeTypes;

  private final int firstNodeId;

  public HeapGraph(
    int firstNodeId,
    @NotNull NodeType[] nodeTypes,
    @NotNull String[] edgeNames,
    @NotNull String[] nodeNames,
    @NotNull EdgeTypeTable edgeTypes
  ) {
    this.firstNodeId = firstNodeId;
    this.nodeTypes = nodeTypes;
    this.edgeNames = edgeNames;
    this.nodeNames = nodeNames;
    this.edgeTypes = edgeTypes;
  }

  public boolean isNode(int nodeId) {
    return nodeId >= firstNodeId;
  }

  @SuppressWarnings("unused")
  public int getFirstEdgeIndex(int node) {
    // With firstNodeId 20, node 22 maps to (22-20)*2+1 = 5; ids that are not nodes map to 0.
    return (node >= firstNodeId) ? ((node - firstNodeId) * 2 + 1) : 0;
  }

  @NotNull
  public NodeType getNodeType(final int nodeId) {
    Checks.check(isNode(nodeId));
    return nodeTypes[nodeId - firstNodeId];
  }

  @NotNull
  public String getEdgeName(int nodeId) {
    Checks.check(isNode(nodeId));
    return edgeNames[nodeId - firstNodeId];
  }

  @NotNull
  public String getNodeName(int nodeId) {
    Checks.check(isNode(nodeId));
    return nodeNames[nodeId - firstNodeId];
  }

  public boolean isValidEdge(int node, int edgeId) {
    // Edge ids are 1-based, matching the reference slots that the parser fills with edgeIndex + 1.
    return node >= firstNodeId && edgeId >= 1;
  }

  @NotNull
  public EdgeType getEdgeType(int node, int edgeId) {
    Checks.check(isValidEdge(node, edgeId));
    return edgeTypes.getEdgeType(node, edgeId - 1);
  }

}
