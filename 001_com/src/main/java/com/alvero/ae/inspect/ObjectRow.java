/*
 * Holds the numeric columns of one keyed row in an object table, with a shared empty array for
 * tree models that have no rows.
 */
package com.alvero.ae.inspect;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

import java.util.Collection;

public class ObjectRow
{
  /**
   * Zero-length array used as the empty result; EMPTY_ROWS refers to this same instance.
   */
  public static final ObjectRow[] EMPTY = new ObjectRow[0];
  public static final ObjectRow[] EMPTY_ROWS = EMPTY;
  @NotNull
  public final Object key;
  public long minValue;
  public long maxValue;
  public long retainedSize;
  public final long totalBytes;
  public final long referenceCount;
  
  public ObjectRow(@NotNull Object key, long minValue, long maxValue, long retainedSize, long totalBytes, long referenceCount)
  {
    this.key = key;
    
    // min and max must be non-negative, or the constructor throws. min, max and retainedSize stay
    // mutable.
    this.minValue = Preconditions2.requireNonNegative(minValue);
    this.maxValue = Preconditions2.requireNonNegative(maxValue);
    this.retainedSize = retainedSize;
    this.totalBytes = totalBytes;
    this.referenceCount = referenceCount;
  }
  
  @NotNull
  public static ObjectRow[] toArray(@NotNull Collection<? extends ObjectRow> list)
  {
    // Passing a zero-length array lets toArray allocate an array of the exact size; an empty
    // collection gives a zero-length array.
    ObjectRow[] res = list.toArray(new ObjectRow[0]);
    if (res == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return res;
  }
}
