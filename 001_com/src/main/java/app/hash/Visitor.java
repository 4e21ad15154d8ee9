package app.hash;

/**
 * Visits the elements of a collection; returning false stops the walk.
 */
@FunctionalInterface
public interface Visitor<T> {
  /**
   * Return true to keep walking, or false to stop after this element.
   */
  boolean execute(T element);
}
