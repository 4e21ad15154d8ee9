package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ui.inspect.nodes.Identifiable;

/**
 * Caches the id assigned by the heap node registry after the first lookup.
 */
public abstract class CachedNodeRef implements Identifiable, Comparable<CachedNodeRef> {

  private @Nullable2 Integer cachedId;

  @Override
  public int getId(@NotNull Heap heap) {
    // The cache is per object and does not record which heap supplied it.
    if (cachedId != null) return cachedId;
    cachedId = heap.nodeIds.getOrAssignId(this);
    return cachedId;
  }
}
