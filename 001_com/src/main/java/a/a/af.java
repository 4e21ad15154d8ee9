package a.a;

import app.hash.IntSetIterator;

/**
 * Walks the elements of an {@link x}.
 */
public final class af {
  private final IntSetIterator iterator;

  af(final IntSetIterator iterator) {
    this.iterator = iterator;
  }

  public boolean hasNext() {
    return iterator.hasNext();
  }

  public int ayf() {
    return iterator.next();
  }
}
