package a.a;

import app.hash.IntIntMap;
import app.hash.IntIntProcedure;
import app.hash.IntProcedure;

/**
 * An {@link IntIntMap} under the short name that the heap readers use, with the short names they
 * call its methods by.
 */
public class ab extends collections.primitive.AbstractTranslatableIdMap {
  public ab() {
    super();
  }

  public ab(final int initialCapacity) {
    super(initialCapacity);
  }

  public ab(final int initialCapacity, final float loadFactor) {
    super(initialCapacity, loadFactor);
  }

  public int aW(final int key, final int value) { return put(key, value); }
  public int aV(final int key, final int value) { return put(key, value); }
  public int cU(final int key) { return get(key); }
  public int aG(final int key, final int delta) { return add(key, delta); }
  public int aF(final int key, final int delta) { return add(key, delta); }
  public int ll(final int key) { return remove(key); }
  public int lo(final int key) { return remove(key); }
  public boolean lw(final int key) { return containsKey(key); }
  public boolean kT() { return isEmpty(); }
  public boolean a(final IntIntProcedure procedure) { return forEachEntry(procedure); }
  public boolean g(final IntProcedure procedure) { return forEachKey(procedure); }
  public boolean h(final IntProcedure procedure) { return forEachKey(procedure); }
}
