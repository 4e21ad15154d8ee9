package app.hash;

/**
 * Tests an int key together with its float value.
 */
public interface IntFloatPredicate {
  boolean test(final int key, final float value);
}
