package app.hash;

/**
 * Visits the entries of an int-keyed map; returning false stops the walk.
 */
@FunctionalInterface
public interface IntObjectProcedure<V> {
  boolean execute(int key, V value);
}
