package com.alvero.g.d.collections;

import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;

/**
 * Collection adapter of a map-like collection: besides its elements it hands out each entry with its
 * key and value references. The readers name the entry cursor entries, referents or entriesOf: each
 * implements one of them, the others hand on to it.
 */
public abstract class EntryProvider extends CollectionAdapter {
  /**
   * A subclass must override at least one of entries, referents, entriesOf and enumerateEntries.
   * Otherwise these four call each other in a circle until the stack overflows.
   */
  @NotNull
  public EntryCursor entries(@NotNull Heap heap, int p) { return referents(heap, p); }

  @NotNull
  public EntryCursor referents(@NotNull Heap heap, int p) { return entriesOf(heap, p); }

  @NotNull
  public EntryCursor entriesOf(@NotNull Heap heap, int p) { return enumerateEntries(heap, p); }

  @NotNull
  public EntryCursor enumerateEntries(@NotNull Heap heap, int p) { return entries(heap, p); }

  /**
   * entryCursor, newCursor, open and openCursor are all aliases that go through entries.
   */
  @NotNull
  public EntryCursor entryCursor(@NotNull Heap heap, int p) { return entries(heap, p); }

  @NotNull
  public EntryCursor newCursor(@NotNull Heap heap, int p) { return entries(heap, p); }

  @NotNull
  public EntryCursor open(@NotNull Heap heap, int p) { return entries(heap, p); }

  public EntryCursor openCursor(@NotNull Heap heap, int p) { return entries(heap, p); }

  /** The elements of a map are its entries. */
  @Override
  @NotNull
  public IntCursor iterate(@NotNull Heap heap, int p) { return entries(heap, p); }

  /** Whether the collection's storage is there to read (the snapshot side's isLive); true unless a reader knows better. */
  public boolean isAllocated(@NotNull Heap heap, int p) { return true; }

  /** Whether the key of the entries is a reference to follow. */
  public boolean shouldFollow(@NotNull Heap heap, int p) { return true; }

  /** Whether the value of the entries is a reference to follow. */
  public boolean followsValue(@NotNull Heap heap, int p) { return true; }

  /**
   * Follows shouldFollow, so overriding shouldFollow also changes hasKeys and isSetImpl.
   */
  public boolean hasKeys(@NotNull Heap heap, int p) { return shouldFollow(heap, p); }

  /**
   * Follows followsValue, so overriding followsValue also changes hasValues and isMapImpl.
   */
  public boolean hasValues(@NotNull Heap heap, int p) { return followsValue(heap, p); }

  /** Its values are objects (a map); with neither keys nor values followed it holds primitives only. */
  public boolean isMapImpl(@NotNull Heap heap, int p) { return followsValue(heap, p); }

  /** Its keys are objects (a set, or the keys of a map). */
  public boolean isSetImpl(@NotNull Heap heap, int p) { return shouldFollow(heap, p); }

  /** The entries keep a fixed order, so they can be shown as array elements too. */
  public boolean isOrdered() { return true; }

  /**
   * isIndexed and isChunked both follow isOrdered unless they are overridden themselves.
   */
  public boolean isIndexed() { return isOrdered(); }

  public boolean isChunked() { return isIndexed(); }
}
