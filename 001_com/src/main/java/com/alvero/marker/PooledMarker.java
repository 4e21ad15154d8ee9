/*
 * Provides a general-purpose marker taken from an ArrayPool, with indices starting at 1, plus a
 * copy method and id-named aliases.
 */
package com.alvero.marker;

import com.alvero.annotations.NotNull;

public final class PooledMarker extends Marker<PooledMarker> implements AutoCloseable
{
  @NotNull
  public static PooledMarker create(@NotNull ArrayPool arrayPool, int capacity) {
    // Capacity 0 gets a lowBound of 0 so that the bounds check lowBound <= capacity passes.
    return new PooledMarker(arrayPool, (capacity > 0) ? 1 : 0, capacity);
  }

  @NotNull
  public static PooledMarker acquire(@NotNull ArrayPool arrayPool, int capacity) { return create(arrayPool, capacity); }

  private PooledMarker(@NotNull ArrayPool pool, int lowBound, int capacity) {
    super(pool, lowBound, capacity);
  }

  @NotNull
  public PooledMarker copy() {
    // The copy draws from the same pool and gets the same bounds, which copyFrom() requires.
    PooledMarker result = create(getPool(), getCapacity());
    result.copyFrom(this);
    return result;
  }

  public void applyMark(int index) { mark(index); }

  public boolean containsSite(int siteId) { return isSet(siteId); }

  public boolean containsClass(int classId) { return isSet(classId); }

  public int getCardinality() {
    return cardinality();
  }
}
