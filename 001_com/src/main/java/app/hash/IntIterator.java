package app.hash;

/**
 * Walks ints one by one.
 */
public interface IntIterator {
  boolean hasNext();

  int next();

  default int nextInt() {
    return next();
  }
}
