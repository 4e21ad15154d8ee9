package app.hash;

/**
 * Visits the entries of an object-to-long map; returning false stops the walk.
 */
@FunctionalInterface
public interface ObjectLongProcedure<K> {
  /**
   * Return true to keep walking, or false to stop after this entry.
   */
  boolean execute(K key, long value);
}
