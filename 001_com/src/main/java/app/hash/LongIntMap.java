package app.hash;

import java.util.HashMap;

/**
 * A hash map from long keys, such as addresses, to int values; a missing key reads as 0.
 */
public class LongIntMap {
  /**
   * Not final, because ensureCapacity swaps in a larger map.
   */
  private HashMap<Long, Integer> map = new HashMap<>();

  public int size() {
    return map.size();
  }

  public boolean isEmpty() {
    return map.isEmpty();
  }

  /** Maps the key to the value; returns the value it had, or 0. */
  public int put(final long key, final int value) {
    final Integer previous = map.put(key, value);
    return previous == null ? 0 : previous;
  }

  public int get(final long key) {
    final Integer value = map.get(key);
    return value == null ? 0 : value;
  }

  public boolean containsKey(final long key) {
    return map.containsKey(key);
  }

  public void clear() {
    map.clear();
  }

  /** Makes room for the given number of entries, so that adding that many needs no rehashing. */
  public void ensureCapacity(final int capacity) {
    if (capacity > map.size()) {
      // HashMap resizes once it is three quarters full, so capacity*4/3+1 holds capacity entries
      // without rehashing; e.g. 300 gives 401.
      final HashMap<Long, Integer> larger = new HashMap<>(capacity * 4 / 3 + 1);
      larger.putAll(map);
      map = larger;
    }
  }

  /** The keys, in no particular order. */
  public long[] keys() {
    // Sized from the map, which must not change while the keys are copied.
    final long[] result = new long[map.size()];
    int i = 0;
    for (long key : map.keySet()) {
      result[i++] = key;
    }
    return result;
  }
}
