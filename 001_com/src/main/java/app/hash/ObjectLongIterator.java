package app.hash;

/**
 * Walks the keys of an {@link ObjectLongMap}: {@link #advance()} moves to the next entry, which
 * {@link #key()} then returns.
 */
public interface ObjectLongIterator {
  boolean hasNext();

  void advance();

  /**
   * Valid only after advance; before that there is no current entry.
   */
  Object key();
}
