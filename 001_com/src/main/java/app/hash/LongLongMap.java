package app.hash;

import java.util.HashMap;

/**
 * A hash map from long keys, such as addresses, to long values; a missing key reads as 0.
 */
public class LongLongMap {
  private final HashMap<Long, Long> map = new HashMap<>();

  /** Maps the key to the value; returns the value it had, or 0. */
  public long put(final long key, final long value) {
    // A stored 0 and a missing key both return 0, so the result cannot tell them apart.
    final Long previous = map.put(key, value);
    return previous == null ? 0 : previous;
  }

  public long get(final long key) {
    final Long value = map.get(key);
    return value == null ? 0 : value;
  }
}
