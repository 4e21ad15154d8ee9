package com.alvero.g.d.collections;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;

/**
 * Map that forwards to the map held in one named field; the adapter beside
 * {@link ReferenceAccess} of the other heap model.
 */
class MapWrapper extends EntryProvider {
  private final int mapOffset;

  MapWrapper(@NotNull ClassMetadata metadata, @NotNull String field) {
    // Looks up the field named by the caller; the result is negative when it is missing.
    mapOffset = metadata.indexOfInstanceField(field);
  }

  /** Field index of the wrapped map, negative when the class has no such field. */
  int fieldIndex() {
    return mapOffset;
  }

  @Override
  public int count(@NotNull Heap heap, int p) {
    // NONE when the field, the held map or its adapter is missing.
    if (mapOffset < 0) return NONE;
    final int map = heap.getReference(p, 1 + mapOffset);
    if (map == 0) return NONE;
    // The adapter comes from the class of the held map, so any map class that has a layout can be
    // wrapped.
    final CollectionAdapter adapter = heap.getClassOf(map).getLayout();
    return adapter == null ? NONE : adapter.count(heap, map);
  }

  @Override
  @NotNull
  public final EntryCursor entries(@NotNull Heap heap, int p) {
    if (mapOffset < 0) return EMPTY_ENTRY;
    final int map = heap.getReference(p, 1 + mapOffset);
    if (map == 0) return EMPTY_ENTRY;
    // Only a held map with an entry adapter yields entries.
    final CollectionAdapter adapter = heap.getClassOf(map).getLayout();
    // A held map whose adapter gives no entries yields none here, even when its count is above
    // zero.
    return adapter instanceof EntryProvider ? ((EntryProvider) adapter).entries(heap, map) : EMPTY_ENTRY;
  }
}
