package app.hash;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

/**
 * Walks the elements of an {@link IntCollection} in slot order.
 */
public final class IntSetIterator implements IntCursor {
  private final IntCollection set;
  private final int expectedSize;
  private int index;

  IntSetIterator(final IntCollection set) {
    this.set = set;
    this.expectedSize = set.size();
    this.index = set.capacity();
    moveToNext();
  }

  private void moveToNext() {
    final byte[] states = set.states;
    while (--index >= 0 && states[index] != 1) {
    }
  }

  @Override
  public boolean hasNext() {
    return index >= 0;
  }

  @Override
  public int next() {
    if (set.size() != expectedSize) throw new ConcurrentModificationException();
    if (index < 0) throw new NoSuchElementException();
    final int value = set.keys[index];
    moveToNext();
    return value;
  }
}
