/*
 * Looks up the type-registry index once and caches it; the method is final, so no subclass can
 * bypass the cache.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ae.retention.graph.Reachable;

public abstract class CachedTypeRef implements Reachable, Comparable<CachedTypeRef> {
  private @Nullable2 Integer cachedId;

  @Override
  public final int getIndex(@NotNull Heap heap) {
    if (cachedId != null) return cachedId;
    cachedId = heap.typeRegistry.idOf(this);
    return cachedId;
  }
}
