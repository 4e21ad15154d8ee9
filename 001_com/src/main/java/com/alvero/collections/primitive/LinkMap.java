package com.alvero.collections.primitive;

import java.util.HashMap;

/**
 * Links long addresses to long addresses; 0 stands for no link.
 */
public class LinkMap {
  private final HashMap<Long, Long> links = new HashMap<>();

  /** Links the key to the value; returns the value it was linked to, or 0. */
  public long put(long key, long value) {
    // Returns the previous link, or 0 when none.
    Long previous = links.put(key, value);
    return previous == null ? 0 : previous;
  }

  /**
   * Returns 0 both for an unknown key and for a key linked to 0.
   */
  public long get(long key) {
    Long value = links.get(key);
    return value == null ? 0 : value;
  }
}
