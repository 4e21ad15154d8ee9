package a.a;

import app.hash.LongObjectMap;
import app.hash.Visitor;

/**
 * A {@link LongObjectMap} under the short name that the heap readers use, with the short names
 * they call its methods by.
 */
public class bf<V> extends LongObjectMap<V> {
  public V b(final long key, final V value) { return put(key, value); }
  public V cU(final long key) { return get(key); }
  public V cZ(final long key) { return get(key); }
  public boolean cR(final long key) { return containsKey(key); }
  public boolean cW(final long key) { return containsKey(key); }
  public boolean kT() { return isEmpty(); }
  public boolean a(final Visitor<? super V> visitor) { return forEachValue(visitor); }
  public boolean b(final Visitor<? super V> visitor) { return forEachValue(visitor); }
}
