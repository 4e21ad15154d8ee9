package collections.primitive;

import app.hash.IntLongMap;

/**
 * An {@link IntLongMap} under the name that the size table uses for the values it cannot keep compact.
 */
public class DataSource extends IntLongMap {
  /**
   * Capacity and load factor are passed to IntLongMap unchanged.
   */
  public DataSource(final int initialCapacity, final float loadFactor) {
    super(initialCapacity, loadFactor);
  }
}
