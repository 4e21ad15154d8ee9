/*
 * Orders rows by referenceCount, the field that ShallowSizeAccumulator renders for
 * ClassDiffPanel's size-difference column.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ae.inspect.RowComparator;
import com.alvero.support.Utils;

public final class SizeDiffComparator implements RowComparator {
  public int compareSizes(ObjectRow a, ObjectRow b) {
    return Utils.compareLong(a.referenceCount, b.referenceCount);
  }

  @Override
  public int compare(ObjectRow v1, ObjectRow v2) {
    return compareSizes(v1, v2);
  }
}
