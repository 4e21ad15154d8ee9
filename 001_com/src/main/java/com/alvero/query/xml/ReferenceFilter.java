/*
 * Leaf query that returns the snapshot's marker for one reachability level; the level is fixed at
 * construction and is never null.
 */
package com.alvero.query.xml;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.core.snapshot.HeapMarker;

import org.jetbrains.annotations.NotNull;

final public class ReferenceFilter extends Query {

  @NotNull
  private final ReachabilityLevel reachability;

  public ReferenceFilter(@NotNull ReachabilityLevel reachability) {
    if (reachability == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.reachability = reachability;
  }

  @Override
	public HeapMarker evaluate(@NotNull HeapSnapshot g) {
    if (g == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The marker is whatever getSetForReachability returns; this method makes no copy.
    return g.getSetForReachability(reachability);
  }
}
