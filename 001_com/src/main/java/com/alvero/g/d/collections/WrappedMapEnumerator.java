/*
 * Presents a collection backed by an inner map, held in a field named map, backingMap or m, as the
 * keys of that map. Both count and enumerate read the field and ask the inner map's class for its
 * layout. count takes that layout's count. enumerate needs the layout to be an entry provider and
 * turns each entry into its key.
 */
package com.alvero.g.d.collections;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;

/**
 * Enumerates the keys of the map that a collection is backed by
 */
class WrappedMapEnumerator extends CollectionAdapter {
    private final int mapIndex;

    WrappedMapEnumerator(@NotNull final ClassMetadata metadata) {
        mapIndex = metadata.fieldIndexOfEither("map", "backingMap", "m");
    }

    @Override public int count(@NotNull final Heap heap, final int collection) {
        if (mapIndex < 0)
            return NONE;

        final int map = heap.readReference(collection, 1 + mapIndex);
        if (map == 0)
            return NONE;

        final CollectionAdapter adapter = heap.classOf(map).getLayout();
        // A map whose class has no layout gives -1; a missing field or a zero map reference gives
        // NONE instead.
        return adapter != null ? adapter.count(heap, map) : -1;
    }

    @NotNull
    @Override
    public final IntCursor enumerate(@NotNull final Heap heap, final int collection) {
        if (mapIndex < 0)
            return EMPTY_CURSOR;

        final int map = heap.readReference(collection, 1 + mapIndex);
        if (map == 0)
            return EMPTY_CURSOR;

        final CollectionAdapter cea = heap.classOf(map).getLayout();
        if (!(cea instanceof EntryProvider)) {
            return EMPTY_CURSOR;
        }

        final EntryCursor delegate = ((EntryProvider) cea).entriesOf(heap, map);

        return new IntCursor() {
            @Override public boolean advance() {
                return delegate.advance();
            }

            @Override public int index() {
                // Each element is the key of the delegate's current entry, so the inner map's
                // values are never reported.
                return delegate.key();
            }
        };
    }
}
