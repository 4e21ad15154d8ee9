package com.alvero.ak.arrayview;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * One row of the grouping tables: the grouped value in conn, its object count, shallow size in
 * startOffset and retained size in endOffset. Difference views keep the count difference in depth
 * and the size difference in size; the others pass Integer.MIN_VALUE and Long.MIN_VALUE there.
 */
public class ObjectSample {
  /**
   * Shared empty array, returned for rows without children.
   */
  public static final ObjectSample[] EMPTY = new ObjectSample[0];

  @NotNull
  public final Object conn;
  /**
   * The count and both sizes are mutable after construction, while conn, depth and size are fixed.
   */
  public int count;
  public long startOffset;
  public long endOffset;
  public final int depth;
  public final long size;

  public ObjectSample(@NotNull Object conn, int count, long startOffset, long endOffset, int depth, long size) {
    this.conn = conn;
    this.count = count;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.depth = depth;
    this.size = size;
  }

  @NotNull
  public static ObjectSample[] toArray(@NotNull Collection<? extends ObjectSample> list) {
    // The length of the result equals the size of the collection.
    return list.toArray(new ObjectSample[0]);
  }
}
