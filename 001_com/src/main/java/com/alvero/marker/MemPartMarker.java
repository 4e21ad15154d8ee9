/*
 * Marks objects of one Heap, with index 0 left out by starting the bounds at 1. Questions about
 * the marked objects are answered by iterating the set bits and asking the heap for each object's
 * reachability or class status. The HierarchyIndex that owns this marker is found or built on
 * first request and then cached.
 */
package com.alvero.marker;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HierarchyIndex;
import com.alvero.allocation.ReachabilityLevel;

public final class MemPartMarker extends Marker<MemPartMarker>
{
  @Nullable2
  private volatile HierarchyIndex cachedOwner;
  @NotNull
  private final Heap memPart;

  @NotNull
  public static MemPartMarker create(@NotNull ArrayPool arrayPool, int capacity, @NotNull Heap memPart) {
    // Index 0 is left out whenever there is room; a zero capacity gets the bounds [0, 0).
    int lowBound = (capacity > 0) ? 1 : 0;
    return new MemPartMarker(arrayPool, lowBound, capacity, memPart);
  }

  private MemPartMarker(@NotNull ArrayPool arrayPool, int lowBound, int capacity, @NotNull Heap memPart) {
    super(arrayPool, lowBound, capacity);
    this.memPart = memPart;
  }

  @NotNull
  public Heap getMemPart() {
    return memPart;
  }

  @NotNull
  public HierarchyIndex getOwner() {
    // This is a double-checked lookup: the volatile field lets readers skip the lock once the
    // owner is set, and the check repeats under the lock so a second thread reuses the first one's
    // result.
    if (cachedOwner != null) {
      // this "if" is outside the sync statement - for optimization
      HierarchyIndex retVal = cachedOwner;
      if (retVal != null) {
        return retVal;
      }
    }

    synchronized (this) {
      if (cachedOwner != null) {
        HierarchyIndex retVal = cachedOwner;
        if (retVal != null) {
          return retVal;
        }
      }
      // An index the heap already has for this marker is preferred; a new hierarchy is built only
      // when none is found.
      cachedOwner = memPart.findHierarchyIndex(this);
      if (cachedOwner == null) {
        cachedOwner = new HierarchyIndex(memPart.buildHierarchy(this));
      }
      return cachedOwner;
    }
  }

  public boolean isRoot() {
    // equals() compares bounds and bits, so any marker with the same contents as the root counts
    // as the root.
    return this.equals(memPart.getRootMarker());
  }

  public boolean isUnreachable() {
    // An empty marker is never reported as unreachable.
    if (isEmpty()) {
      return false;
    }
    BitIterator it = iterator();
    while (it.advance()) {
      ReachabilityLevel reachabilityLevel = memPart.getReachability(it.current());
      // Objects held only by finalizers still count as unreachable here, whereas
      // isStrictlyUnreachable() does not allow them.
      if (reachabilityLevel != ReachabilityLevel.UNREACHABLE && reachabilityLevel != ReachabilityLevel.FINALIZER) {
        return false;
      }
    }

    return true;
  }

  /** Whether any marked object is a class object (ClassLoaderPanel/ModulePanel count classes from them). */
  public boolean hasClassObjects() {
    BitIterator it = iterator();
    while (it.advance()) {
      if (memPart.isClassObject(it.current())) {
        return true;
      }
    }
    return false;
  }

  public boolean isStrictlyUnreachable() {
    if (isEmpty()) {
      return false;
    }
    BitIterator it = iterator();
    while (it.advance()) {
      ReachabilityLevel reachabilityLevel = memPart.getReachability(it.current());
      if (reachabilityLevel != ReachabilityLevel.UNREACHABLE) {
        return false;
      }
    }

    return true;
  }

  @NotNull
  public MemPartMarker copy() {
    MemPartMarker result = memPart.newMarker(getCapacity());
    // copyFrom() throws unless the new marker has the same bounds as this one.
    result.copyFrom(this);
    return result;
  }

  public int getObjectCount() { return cardinality(); }

  public int getCardinality() {
    return cardinality();
  }
}
