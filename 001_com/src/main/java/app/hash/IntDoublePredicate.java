package app.hash;

/**
 * Tests an int key together with its double value.
 */
public interface IntDoublePredicate {
  boolean test(final int key, final double value);
}
