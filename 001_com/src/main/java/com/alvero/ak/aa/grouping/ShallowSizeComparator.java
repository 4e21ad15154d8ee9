/*
 * Orders ObjectSample rows by comparing their startOffset values with MathUtils.compareLongs; both
 * grouping panels use it for their shallow size column.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.ak.arrayview.ObjectSample;
import com.alvero.ak.arrayview.SampleComparator;
import com.alvero.util2.MathUtils;

public final class ShallowSizeComparator extends SampleComparator {
  @Override
  public int compareSamples(final ObjectSample sample1, final ObjectSample sample2) {
    return MathUtils.compareLongs(sample1.startOffset, sample2.startOffset);
  }
}
