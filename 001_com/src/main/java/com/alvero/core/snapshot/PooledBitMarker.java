package com.alvero.core.snapshot;

import org.jetbrains.annotations.NotNull;

/**
 * Bit marker whose buffer comes from an IntArrayPool. It goes back to the pool on close().
 */
public final class PooledBitMarker extends BitMarker<PooledBitMarker> implements AutoCloseable
{
    @NotNull
    public static PooledBitMarker create(@NotNull final IntArrayPool pool, final int capacity) {
        // Id 0 is never markable when capacity is positive. Capacity 0 gives the empty range [0,
        // 0).
        final int lowBound = capacity > 0 ? 1 : 0;

        return new PooledBitMarker(pool, lowBound, capacity);
    }

    private PooledBitMarker(@NotNull final IntArrayPool pool, final int lowBound, final int capacity) {
        super(pool, lowBound, capacity);
    }

    /** Unmarks the id: undoes a {@link #mark} made for a step that is given back. */
    public void release(final int id) {
        unmark(id);
    }

    @NotNull
    public PooledBitMarker copy() {
        // The copy has the same bounds as this marker, which copyFrom's compatibility check
        // requires.
        final PooledBitMarker result = create(getPool(), getCapacity());

        result.copyFrom(this);

        return result;
    }

    // just delegate to cardinality()
    public int size() { return cardinality(); }
}
