package a.a;

import app.hash.ObjectIntMap;

/**
 * An {@link ObjectIntMap} under the short name that the heap readers use, with the short names
 * they call its methods by.
 */
public class bp<K> extends ObjectIntMap<K> {
  public bp() {
    super();
  }

  public bp(final int initialCapacity) {
    super(initialCapacity);
  }

  public int d(final K key, final int value) { return put(key, value); }
  public int bE(final K key) { return get(key); }
  public int bD(final K key) { return get(key); }
  public int e(final K key, final int defaultValue) { return getOrDefault(key, defaultValue); }
  public boolean kT() { return isEmpty(); }
}
