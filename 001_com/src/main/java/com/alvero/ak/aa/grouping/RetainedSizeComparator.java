/*
 * Orders ObjectSample rows by comparing their endOffset values with MathUtils.compareLongs. As a
 * raw Comparator it casts both arguments, so other row types throw.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.ak.arrayview.ObjectSample;
import com.alvero.util2.MathUtils;

import java.util.Comparator;

class RetainedSizeComparator implements Comparator {
  public int compareRetained(final ObjectSample elem1, final ObjectSample elem2) {
    return MathUtils.compareLongs(elem1.endOffset, elem2.endOffset);
  }

  @Override
  public int compare(final Object o1, final Object o2) {
    return compareRetained((ObjectSample) o1, (ObjectSample) o2);
  }
}
