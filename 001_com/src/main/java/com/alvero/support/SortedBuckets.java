package com.alvero.support;

/**
 * A {@link RankedList} under the name that the string length inspection uses.
 */
public class SortedBuckets<T> extends RankedList<T> {
  /**
   * Adds nothing to RankedList; the capacity has the same meaning.
   */
  public SortedBuckets(int capacity) {
    super(capacity);
  }
}
