package a.a;

import app.hash.IntCollection;
import app.hash.IntProcedure;

/**
 * An {@link IntCollection} under the short name that the heap readers and inspections use, with
 * the short names they call its methods by.
 */
public class x extends IntCollection {
  public x() {
    super();
  }

  public x(final int initialCapacity) {
    super(initialCapacity);
  }

  public x(final int initialCapacity, final float loadFactor) {
    super(initialCapacity, loadFactor);
  }

  public boolean lA(final int value) { return add(value); }
  public boolean lp(final int value) { return contains(value); }
  public boolean lD(final int value) { return add(value); }
  public boolean lB(final int value) { return remove(value); }
  public boolean ls(final int value) { return contains(value); }
  public boolean kT() { return isEmpty(); }
  public boolean a(final IntProcedure procedure) { return forEachKey(procedure); }
  public af aya() { return new af(iterator()); }
}
