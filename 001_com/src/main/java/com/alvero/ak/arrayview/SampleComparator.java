package com.alvero.ak.arrayview;

import java.util.Comparator;

/**
 * Column comparator of the grouping tables: the rows are ObjectSample values, any other type
 * fails with ClassCastException.
 */
public abstract class SampleComparator implements Comparator<Object> {
  /**
   * Negative, zero or positive as o1 sorts before, with or after o2, as for any Comparator.
   */
  public abstract int compareSamples(ObjectSample o1, ObjectSample o2);

  @Override
  public int compare(Object o1, Object o2) {
    return compareSamples((ObjectSample) o1, (ObjectSample) o2);
  }
}
