package app.hash;

import java.util.function.LongPredicate;

/**
 * A {@link LongArray} under the name that the per-thread metrics use.
 */
public class LongList extends LongArray {
  public LongList() {
    super();
  }

  public LongList(final int initialCapacity) {
    super(initialCapacity);
  }

  /** Appends the value after the last element. */
  public void add(final long value) {
    // Takes one argument, unlike LongArray's add(index, delta).
    append(value);
  }

  /** Visits the elements in order until the visitor returns false; returns whether all were visited. */
  public boolean forEach(final LongPredicate visitor) {
    // The size is read once, so elements the visitor appends are not visited.
    for (int i = 0, n = size(); i < n; i++) {
      if (!visitor.test(get(i))) {
        return false;
      }
    }
    return true;
  }
}
