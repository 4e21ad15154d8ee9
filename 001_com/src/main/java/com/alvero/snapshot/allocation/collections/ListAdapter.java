package com.alvero.snapshot.allocation.collections;

import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.g.d.collections.EntryCursor;

/**
 * A list layout that can walk its elements as entries (index, element), like a map layout walks
 * its key and value pairs.
 */
public interface ListAdapter {
  @NotNull
  EntryCursor entryCursor(@NotNull Heap heap, int list);
}
