package app.hash;

/**
 * Visits the entries of an object-to-int map; returning false stops the walk.
 */
@FunctionalInterface
public interface ObjectIntProcedure<K> {
  /**
   * Return true to keep walking, or false to stop after this entry.
   */
  boolean execute(K key, int value);
}
