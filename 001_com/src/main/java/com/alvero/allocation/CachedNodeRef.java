/*
 * Looks up the node-registry index on first use and caches it; later calls return the cached id
 * whatever heap is passed.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ae.retention.graph.Reachable;

public abstract class CachedNodeRef implements Reachable, Comparable<CachedNodeRef> {

  private @Nullable2 Integer cachedId;

  @Override
  public int getIndex(@NotNull Heap heap) {
    if (cachedId != null) return cachedId;
    cachedId = heap.nodeRegistry.idOf(this);
    return cachedId;
  }
}
