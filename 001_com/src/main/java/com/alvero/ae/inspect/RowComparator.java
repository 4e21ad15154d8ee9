/*
 * Comparator over ObjectRow that is built from a long-valued key function.
 */
package com.alvero.ae.inspect;

import com.alvero.annotations.NotNull;

import java.util.Comparator;
import java.util.function.ToLongFunction;

public abstract interface RowComparator
  extends Comparator<ObjectRow>
{
  @NotNull
  public static RowComparator comparingLong(@NotNull final ToLongFunction<ObjectRow> function)
  {
    if (function == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    RowComparator localRowComparator = new RowComparator()
    {
      @Override
      public int compare(ObjectRow rowA, ObjectRow rowB) {
        long a = function.applyAsLong(rowA);
        long b = function.applyAsLong(rowB);
        return Long.compare(a, b);
      }
    };
    if (localRowComparator == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return localRowComparator;
  }

  @NotNull
  public static RowComparator comparing(@NotNull final ToLongFunction<ObjectRow> function)
  {
    return comparingLong(function);
  }
}
