package collections.primitive;

import app.hash.IntIntMap;

/**
 * An {@link IntIntMap} under the name that the heap model uses for its id-to-id maps.
 */
public class AbstractTranslatableIdMap extends IntIntMap {
  public AbstractTranslatableIdMap() {
    super();
  }

  public AbstractTranslatableIdMap(final int initialCapacity) {
    super(initialCapacity);
  }

  /**
   * Capacity and load factor are passed to IntIntMap unchanged.
   */
  public AbstractTranslatableIdMap(final int initialCapacity, final float loadFactor) {
    super(initialCapacity, loadFactor);
  }
}
