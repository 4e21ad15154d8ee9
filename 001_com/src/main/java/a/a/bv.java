package a.a;

import app.hash.BiVisitor;
import app.hash.ObjectMap;
import app.hash.Visitor;

/**
 * An {@link ObjectMap} under the short name that the caches use, with the short names they call
 * its methods by.
 */
public class bv<K, V> extends ObjectMap<K, V> {
  public bv() {
    super();
  }

  public bv(final int initialCapacity, final float loadFactor) {
    super(initialCapacity, loadFactor);
  }

  public V b(final K key, final V value) { return put(key, value); }
  public V s(final K key) { return get(key); }
  public boolean a(final BiVisitor<? super K, ? super V> visitor) { return forEachEntry(visitor); }
  public boolean a(final Visitor<? super V> visitor) { return forEachValue(visitor); }
}
