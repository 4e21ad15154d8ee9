package app.hash;

import java.util.HashMap;
import java.util.Map;

/**
 * A hash map from objects to long values; a missing key reads as 0.
 */
public class ObjectLongMap<K> {
  /**
   * Values sit in one-element arrays, so an update changes the cell in place without a second put.
   */
  private final HashMap<K, long[]> map = new HashMap<>();

  public int size() {
    return map.size();
  }

  public boolean isEmpty() {
    return map.isEmpty();
  }

  public void clear() {
    map.clear();
  }

  /** Maps the key to the value; returns the value it had, or 0. */
  public long put(final K key, final long value) {
    final long[] cell = map.get(key);
    if (cell == null) {
      // A new key returns 0, the same as a key that held 0.
      map.put(key, new long[]{value});
      return 0;
    }
    final long previous = cell[0];
    cell[0] = value;
    return previous;
  }

  public long get(final K key) {
    final long[] cell = map.get(key);
    return cell == null ? 0 : cell[0];
  }

  public long getLong(final K key) {
    return get(key);
  }

  public long getValue(final K key) {
    return get(key);
  }

  public boolean containsKey(final K key) {
    return map.containsKey(key);
  }

  /** Adds delta to the value of the key, which starts at 0; returns the new value. */
  public long add(final K key, final long delta) {
    final long[] cell = map.get(key);
    if (cell == null) {
      // A new key starts at delta, so adjustOrPut(k, 5) on an empty map returns 5.
      map.put(key, new long[]{delta});
      return delta;
    }
    return cell[0] += delta;
  }

  public long adjustOrPut(final K key, final long delta) {
    return add(key, delta);
  }

  /** The keys, in no particular order. */
  public Object[] keys() {
    return map.keySet().toArray();
  }

  /** Walks the keys present now, in no particular order. */
  public ObjectLongIterator iterator() {
    // The keys are copied now, so the walk sees neither later additions nor removals, and changing
    // the map does not break it.
    final Object[] keys = keys();
    return new ObjectLongIterator() {
      private int index = -1;

      @Override
      public boolean hasNext() {
        return index + 1 < keys.length;
      }

      @Override
      public void advance() {
        index++;
      }

      @Override
      public Object key() {
        // Before the first advance the index is -1, which is out of bounds; past the last key it
        // is out of bounds as well.
        return keys[index];
      }
    };
  }

  /** Visits each entry until the procedure returns false; returns whether all were visited. */
  public boolean forEachEntry(final ObjectLongProcedure<? super K> procedure) {
    for (Map.Entry<K, long[]> e : map.entrySet()) {
      if (!procedure.execute(e.getKey(), e.getValue()[0])) {
        return false;
      }
    }
    return true;
  }
}
