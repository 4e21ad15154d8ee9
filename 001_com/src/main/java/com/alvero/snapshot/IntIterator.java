/*
 * Iterator over primitive ints, so values are returned without boxing.
 */
package com.alvero.snapshot;

public interface IntIterator {
  boolean hasNext();

  int nextInt();
}
