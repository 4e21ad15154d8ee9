/*
 * Orders rows by one column of a CallEntry's values; rows that are not CallEntry rows count as
 * Long.MIN_VALUE, the lowest value.
 */
package com.alvero.ae.methodlist;

import static com.alvero.annotations.Preconditions2.requireNonNegative;
import static com.alvero.support.Utils.compareLong;

import java.util.Comparator;

final class ValueComparator implements Comparator {
  private final int index;

  public ValueComparator(int index) {
    // Only negative indexes are rejected here; an index past the values array fails at compare
    // time.
    this.index = requireNonNegative(index);
  }

  public int compareIndexed(Row row1, Row row2) {
    long v1 = row1 instanceof CallEntry ? ((CallEntry)row1).values[index] : Long.MIN_VALUE;
    long v2 = row2 instanceof CallEntry ? ((CallEntry)row2).values[index] : Long.MIN_VALUE;
    return compareLong(v1, v2);
  }

  @Override
  public int compare(Object object1, Object object2) {
    return compareIndexed((Row)object1, (Row)object2);
  }
}
