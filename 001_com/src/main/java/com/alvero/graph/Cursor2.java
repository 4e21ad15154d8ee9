/*
 * Iterator-style contract that yields primitive ints through hasNext and nextInt.
 */
package com.alvero.graph;

public interface Cursor2 {
  boolean hasNext();

  int nextInt();
}
