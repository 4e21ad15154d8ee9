package com.alvero.collections.reader;

import app.hash.IntList;

import com.alvero.appcontext.HeapMemory;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

/**
 * Readers of bucket-based tables that can also report entry hash codes.
 */
public abstract class BucketWalker extends ReferenceFinder
{
  /**
   * Collects the distinct hash codes of the entries in the buckets.
   *
   * @param        heap  heap contents
   * @param collectionIndex index of the collection object
   * @return collection of unique hash codes
   */
  @Nullable
  public abstract IntList hashCodes(@NotNull HeapMemory heap, int collectionIndex);
}
