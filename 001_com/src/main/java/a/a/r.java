package a.a;

import app.hash.IntList;
import app.hash.IntProcedure;

/**
 * An {@link IntList} under the short name that the heap readers and inspections use, with the
 * short names they call its methods by.
 */
public class r extends IntList {
  /** Shared empty list, where a loader found no values. */
  public static final r dkw = new r(0);

  public r() {
    super();
  }

  public r(final int initialCapacity) {
    super(initialCapacity);
  }

  public void dN(final int value) { add(value); }
  public void dP(final int value) { add(value); }
  public void l(final int value) { add(value); }

  public int cU(final int index) { return get(index); }
  public int cT(final int index) { return get(index); }
  public int lk(final int index) { return get(index); }
  public int ln(final int index) { return get(index); }

  public int[] axZ() { return toArray(); }
  public int[] ayH() { return toArray(); }

  public boolean kT() { return isEmpty(); }
  public boolean kZ() { return isEmpty(); }

  public void c(final IntList values) { addAll(values); }
  public void d(final IntList values) { addAll(values); }
  public void e(final IntList values) { addAll(values); }

  public void axO() { clear(); }
  public void aJ(final int from, final int to) { removeRange(from, to); }

  public boolean a(final IntProcedure procedure) { return forEach(procedure); }
}
