package app.hash;

import java.util.NoSuchElementException;

/**
 * An {@link IntCollection} under the name that the heap inspections use for sets of object ids.
 */
public class IntBitSet extends IntCollection {
  public IntBitSet() {
    super();
  }

  public IntBitSet(final int initialCapacity) {
    super(initialCapacity);
  }

  public IntBitSet(final int initialCapacity, final float loadFactor) {
    super(initialCapacity, loadFactor);
  }

  public IntBitSet(final int[] values) {
    super(values);
  }

  public boolean set(final int value) {
    return add(value);
  }

  public boolean get(final int value) {
    return contains(value);
  }

  public boolean clear(final int value) {
    return remove(value);
  }

  public boolean forEachWhile(final IntProcedure procedure) {
    return forEachKey(procedure);
  }

  /** The smallest element; fails where the set is empty. */
  public int first() {
    final Integer min = minKey();
    if (min == null) {
      throw new NoSuchElementException();
    }
    return min;
  }
}
