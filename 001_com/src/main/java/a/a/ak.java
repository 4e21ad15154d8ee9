package a.a;

import app.hash.IntObjectMap;
import app.hash.IntObjectProcedure;

/**
 * An {@link IntObjectMap} under the short name that the heap readers and inspections use, with
 * the short names they call its methods by.
 */
public class ak<V> extends IntObjectMap<V> {
  public ak() {
    super();
  }

  public ak(final int initialCapacity) {
    super(initialCapacity);
  }

  public ak(final int initialCapacity, final float loadFactor) {
    super(initialCapacity, loadFactor);
  }

  public V T(final int key) { return get(key); }
  public V lI(final int key) { return get(key); }
  public V d(final int key, final V value) { return put(key, value); }
  public V lz(final int key) { return remove(key); }
  public boolean kZ() { return isEmpty(); }
  public int[] aqi() { return keys(); }
  public int[] aqP() { return keys(); }
  public boolean a(final IntObjectProcedure<? super V> procedure) { return forEachEntry(procedure); }
  public am<V> ayR() { return new am<>(this); }
  public am<V> ayj() { return ayR(); }
}
