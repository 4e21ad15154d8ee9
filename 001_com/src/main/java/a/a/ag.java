package a.a;

import app.hash.IntLongMap;
import app.hash.IntLongProcedure;

/**
 * An {@link IntLongMap} under the short name that the counters and aggregates use, with the short
 * names they call its methods by.
 */
public class ag extends IntLongMap {
  public ag() {
    super();
  }

  public ag(final int initialCapacity) {
    super(initialCapacity);
  }

  public ag(final int initialCapacity, final float loadFactor) {
    super(initialCapacity, loadFactor);
  }

  public long q(final int key, final long value) { return put(key, value); }
  public long m(final int key, final long delta) { return add(key, delta); }
  public long r(final int key, final long value) { return merge(key, value); }
  public boolean lw(final int key) { return containsKey(key); }
  public boolean b(final IntLongProcedure procedure) { return forEachEntry(procedure); }
}
