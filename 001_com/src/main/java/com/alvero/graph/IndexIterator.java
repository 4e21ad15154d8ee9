/*
 * Walks one table's rowIds buffer from the start, yielding each stored index in order. It holds
 * the buffer itself, not a copy.
 */
package com.alvero.graph;

import app.hash.IntBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * an iterator for EventTable records
 */
public final class IndexIterator {
    @NotNull
    private final IntBuffer indices;
    private int position;

    IndexIterator(@NotNull EventTable owner) {
        indices = owner.rowIds;
        position = 0;
    }

    public boolean hasNext() {
        return position < indices.size();
    }

    public int nextIndex() {
        return indices.get(position++);
    }
}
