/*
 * List model of callee nodes. It also holds the session, the maxima for the count and size bars,
 * and the root marker and selected method that CalleeQueryRunner.of reads as scope and target.
 * setNodes stores the array that newElementArray later hands back as is, and every setter returns
 * this for chaining.
 */
package com.alvero.ae.callgraph;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.marker.MemPartMarker;
import com.alvero.marker.PooledMarker;
import com.alvero.ae.tree.AbstractListModel;
import com.alvero.ae.tree.ActionGroup;

import org.jspecify.annotations.Nullable;

/**
 * Tree model for callees of a selected method.
 */
public final class CalleeTree extends AbstractListModel<CalleeNode> {
  private final @NotNull ProfilingSession graph;
  private long minSize;
  private long maxSize;
  private @NotNull CalleeNode [] nodes = CalleeNode.EMPTY;
  private @Nullable PooledMarker rootNode;
  private @Nullable MemPartMarker selectedMethod;

  public CalleeTree(@NotNull ProfilingSession session) {
    // The superclass gets a predicate that is true only for nodes whose count or total count is
    // positive.
    super(CalleeNode.EMPTY, node -> node.getCount() > 0
      || node.getTotalCount() > 0);
    graph = session;
  }

  /**
   * Returns null when the group's data model is not a CalleeTree.
   */
  public static @Nullable ProfilingSession graphOf(@NotNull ActionGroup<?> group) {
    return group.getDataModel() instanceof CalleeTree tree ? tree.getGraph() : null;
  }

  public @NotNull ProfilingSession getGraph() {
    return graph;
  }

  public @NotNull CalleeTree setNodes(@NotNull CalleeNode [] nodes) {
    this.nodes = Preconditions2.checkNoNullElements(nodes);
    return this;
  }
  
  public long getMinSize() {
    return minSize;
  }

  public @NotNull CalleeTree setMinSize(long minSize) {
    this.minSize = minSize;
    return this;
  }

  /** The largest object count, the count bar's total; kept in the otherwise unused minSize. */
  public long getMaxCount() {
    return minSize;
  }

  public @NotNull CalleeTree setMaxCount(long maxCount) {
    // This writes minSize, so setMinSize and setMaxCount overwrite each other.
    return setMinSize(maxCount);
  }

  public long getMaxSize() {
    return maxSize;
  }

  public @NotNull CalleeTree setMaxSize(long maxSize) {
    this.maxSize = maxSize;
    return this;
  }

  public @Nullable PooledMarker getRootNode() {
    return rootNode;
  }

  public @NotNull CalleeTree setRootNode(@Nullable PooledMarker rootNode) {
    this.rootNode = rootNode;
    return this;
  }

  /**
   * CalleeQueryRunner.of requires this to be non-null whenever a node is selected.
   */
  public @Nullable MemPartMarker getSelectedMethod() {
    return selectedMethod;
  }

  public @NotNull CalleeTree setSelectedMethod(@Nullable MemPartMarker selectedMethod) {
    this.selectedMethod = selectedMethod;
    return this;
  }

  protected @NotNull CalleeNode[] getNodes() {
    return nodes;
  }

  public @NotNull Object getMethod(@NotNull CalleeNode node) {
    return node.method;
  }

  @Override
  public @NotNull Object methodOf(@NotNull Object node) {
    // Any node that is not a CalleeNode fails the cast with a ClassCastException.
    return getMethod((CalleeNode) node);
  }

  @Override
  protected @NotNull Object[] newElementArray() {
    // Returns the stored array itself, so a change to it is seen by both the model and whoever
    // called setNodes.
    return getNodes();
  }
}
