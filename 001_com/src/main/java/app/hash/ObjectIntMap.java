package app.hash;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A hash map from objects to int values; a missing key reads as 0.
 */
public class ObjectIntMap<K> {
  /**
   * Each value sits in a one-element array, so put and add update an existing key in place with
   * one lookup and no reboxing.
   */
  private final HashMap<K, int[]> map;

  public ObjectIntMap() {
    map = new HashMap<>();
  }

  public ObjectIntMap(final int initialCapacity) {
    map = new HashMap<>(initialCapacity);
  }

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
  public int put(final K key, final int value) {
    final int[] cell = map.get(key);
    if (cell == null) {
      // A new key returns 0, the same as a key that held 0.
      map.put(key, new int[]{value});
      return 0;
    }
    final int previous = cell[0];
    cell[0] = value;
    return previous;
  }

  /** The value of the key, or 0. */
  public int get(final K key) {
    return getOrDefault(key, 0);
  }

  public int getInt(final K key) {
    return get(key);
  }

  public int indexOf(final K key) {
    // -1 marks a missing key, because 0 is a valid value.
    return getOrDefault(key, -1);
  }

  public int getOrDefault(final K key, final int defaultValue) {
    final int[] cell = map.get(key);
    return cell == null ? defaultValue : cell[0];
  }

  public boolean containsKey(final K key) {
    return map.containsKey(key);
  }

  public boolean contains(final K key) {
    return map.containsKey(key);
  }

  /** Removes the key; returns the value it had, or 0. */
  public int remove(final K key) {
    final int[] cell = map.remove(key);
    // A removed key that held 0 and a missing key both return 0.
    return cell == null ? 0 : cell[0];
  }

  /** Adds delta to the value of the key, which starts at 0; returns the new value. */
  public int add(final K key, final int delta) {
    final int[] cell = map.get(key);
    if (cell == null) {
      // A new key starts at delta; e.g. add(k, 3) twice returns 3, then 6.
      map.put(key, new int[]{delta});
      return delta;
    }
    return cell[0] += delta;
  }

  public int addTo(final K key, final int delta) {
    return add(key, delta);
  }

  public int increment(final K key, final int delta) {
    return add(key, delta);
  }

  /** Visits each entry until the procedure returns false; returns whether all were visited. */
  public boolean forEachEntry(final ObjectIntProcedure<? super K> procedure) {
    for (Map.Entry<K, int[]> e : map.entrySet()) {
      // Unwraps the cell, so the procedure gets the plain int.
      if (!procedure.execute(e.getKey(), e.getValue()[0])) {
        return false;
      }
    }
    return true;
  }

  public boolean forEach(final ObjectIntProcedure<? super K> procedure) {
    return forEachEntry(procedure);
  }

  /** The keys, in no particular order. */
  public Object[] keys() {
    // Returns Object[] because a generic array cannot be created, so each element needs a cast to
    // K.
    return map.keySet().toArray();
  }

  /** Visits each key until the predicate returns false; returns whether all were visited. */
  public boolean forEachWhile(final Predicate<? super K> predicate) {
    for (K key : map.keySet()) {
      if (!predicate.test(key)) {
        return false;
      }
    }
    return true;
  }
}
