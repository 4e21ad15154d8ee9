package com.alvero.snapshot;

/**
 * A pair of int bounds.
 */
public class Range {
  public final int begin;
  public final int end;

  /**
   * Bounds are stored as given; no ordering between them is enforced.
   */
  public Range(int begin, int end) {
    this.begin = begin;
    this.end = end;
  }
}
