package collections.primitive;

import app.hash.ByteMap;

/**
 * A {@link ByteMap} under the name that the heap model uses for its per-object flag bytes.
 */
public class Small extends ByteMap {
  /**
   * Capacity and load factor are passed to ByteMap unchanged.
   */
  public Small(final int initialCapacity, final float loadFactor) {
    super(initialCapacity, loadFactor);
  }
}
