/*
 * A list model holding one snapshot's hot-spot rows, that snapshot, and a duration used as the
 * time column's threshold. computeHotSpots builds it with chained setters, and HotSpotsPanel shows
 * it, later reading the snapshot back for row actions.
 */
package com.alvero.hotspots;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.ae.tree.AbstractListModel;

public final class HotSpotsResult extends AbstractListModel<HotSpotNode> {
  @NotNull
  private final ProfilingSession snapshot;
  
  private long duration;
  @NotNull
  private HotSpotNode[] nodes;
  
  public HotSpotsResult(@NotNull final ProfilingSession snapshot) {
    // The predicate given to the superclass is true only when time or count is positive. For
    // example, time 0 with count 3 passes, and a node with both at 0 fails.
    super(HotSpotNode.EMPTY, node -> node.getTime() > 0L || node.getCount() > 0L);
    // Starting from the shared empty array means getItems never returns null before setNodes is
    // called.
    this.nodes = HotSpotNode.EMPTY;
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.snapshot = snapshot;
  }
  
  @NotNull
  public ProfilingSession getSnapshot() {
    final ProfilingSession snapshot = this.snapshot;
    if (snapshot == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return snapshot;
  }
  
  @NotNull
  public HotSpotsResult setNodes(@NotNull final HotSpotNode[] nodes) {
    if (nodes == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The precondition check rejects arrays with null elements, and its return value is stored.
    this.nodes = Preconditions2.checkNoNullElements(nodes);
    if (this == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return this;
  }
  
  public long getDuration() {
    return this.duration;
  }
  
  @NotNull
  public HotSpotsResult setDuration(final long duration) {
    this.duration = duration;
    if (this == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return this;
  }

  @NotNull
  protected HotSpotNode[] getNodes() {
    final HotSpotNode[] nodes = this.nodes;
    if (nodes == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return nodes;
  }

  
  @Override
  @NotNull
  protected Object[] getItems() {
    final HotSpotNode[] nodes = this.getNodes();
    if (nodes == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return nodes;
  }
}
