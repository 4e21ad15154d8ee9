package app.hash;

import java.util.HashSet;
import java.util.function.LongPredicate;

/**
 * A set of long values, such as addresses.
 */
public class LongSet {
  private final HashSet<Long> set = new HashSet<>();

  /** Returns whether the value was not in the set yet. */
  public boolean add(final long value) {
    return set.add(value);
  }

  /** Calls the procedure for each value, in no particular order, until it returns false; returns whether it never did. */
  public boolean forEach(final LongPredicate procedure) {
    // Adding to the set from inside the procedure can make the walk throw
    // ConcurrentModificationException.
    for (long value : set) {
      if (!procedure.test(value)) {
        return false;
      }
    }
    return true;
  }
}
