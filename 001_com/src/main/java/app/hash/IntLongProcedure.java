package app.hash;

/**
 * Visits the entries of an int-to-long map; returning false stops the walk.
 */
@FunctionalInterface
public interface IntLongProcedure {
  boolean execute(int key, long value);
}
