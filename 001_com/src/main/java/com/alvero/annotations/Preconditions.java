package com.alvero.annotations;

/**
 * The checks of {@link Preconditions2} under the name that the heap and task code imports.
 */
public final class Preconditions extends Preconditions2 {
  private Preconditions() {
  }

  /**
   * Forwards to the inherited requireTrue, so a failure behaves the same.
   */
  public static void checkArgument(boolean condition) {
    requireTrue(condition);
  }
}
