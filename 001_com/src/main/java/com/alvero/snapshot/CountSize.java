/*
 * Mutable pair of a count and a size for one record.
 */
package com.alvero.snapshot;

public class CountSize {
  public long myCount;
  public long mySize;
  public CountSize(long myCount, long mySize) {
    this.myCount = myCount;
    this.mySize = mySize;
  }
}
