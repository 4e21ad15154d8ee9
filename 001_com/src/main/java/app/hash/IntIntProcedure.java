package app.hash;

/**
 * Visits the entries of an int-to-int map; returning false stops the walk.
 */
@FunctionalInterface
public interface IntIntProcedure {
  boolean execute(int key, int value);
}
