/*
 * Adds to an entry provider a lookup that returns a collection's referrers as an int list, or null
 * when that is unavailable.
 */
package com.alvero.g.d.collections;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.allocation.Heap;
import app.hash.IntList;

public abstract class ReferrerLookup extends EntryProvider {

  @Nullable
  public abstract IntList referrers(@NotNull Heap heapData, int collectionObj);
}
