package app.hash;

/**
 * Visits the ints of a collection one by one; returning false stops the walk.
 */
public interface IntProcedure {
  boolean execute(int value);
}
