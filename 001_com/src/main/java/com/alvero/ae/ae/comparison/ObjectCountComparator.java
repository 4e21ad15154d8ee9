/*
 * Orders rows by totalBytes, the object-count difference that ClassDiffPanel's count column
 * renders and NonZeroDiffFilter tests.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ae.inspect.RowComparator;
import com.alvero.support.Utils;

public final class ObjectCountComparator implements RowComparator {
  public int compareCounts(ObjectRow a, ObjectRow b) {
    return Utils.compareLong(a.totalBytes, b.totalBytes);
  }

  @Override
  public int compare(ObjectRow v1, ObjectRow v2) {
    return compareCounts(v1, v2);
  }
}
