package com.alvero.snapshot.marker;

/**
 * Walks the set bits of a marker (frames or events of a snapshot): advance moves to the next one,
 * current gives its index. com.alvero.marker.BitIterator is the one implementation.
 */
public interface EventIterator {
  /**
   * Must be called before the first current; it returns false once no set bit is left.
   */
  boolean advance();

  /**
   * Valid only after advance has returned true.
   */
  int current();
}
