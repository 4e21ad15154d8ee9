package a.a;

import app.hash.LongArray;

/**
 * A {@link LongArray} under the short name that the heap readers and metrics use, with the short
 * names they call its methods by.
 */
public class at extends LongArray {
  /** Shared empty array, where a loader found no values. */
  public static final at dlf = new at(0);

  public at() {
    super();
  }

  public at(final int initialCapacity) {
    super(initialCapacity);
  }

  public void W(final long value) { append(value); }
  public void ab(final long value) { append(value); }
  public long lG(final int index) { return get(index); }
  public long m(final int index, final long delta) { return add(index, delta); }

  /** Appends the elements of the other array. */
  public void a(final LongArray values) {
    for (int i = 0; i < values.size(); i++) {
      append(values.get(i));
    }
  }

  public void b(final LongArray values) { a(values); }
  public void b(final int from, final int to, final long value) { fill(from, to, value); }
}
