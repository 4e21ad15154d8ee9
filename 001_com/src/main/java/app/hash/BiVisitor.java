package app.hash;

/**
 * Visits the entries of a map; returning false stops the walk.
 */
@FunctionalInterface
public interface BiVisitor<K, V> {
  boolean execute(K key, V value);
}
