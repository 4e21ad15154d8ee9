package com.alvero.annotations;

import com.alvero.util2.Checks;

/**
 * The checks of {@link Checks} under the name that the heap and task code imports.
 */
public final class Preconditions extends Checks {
  private Preconditions() {
  }

  public static void checkArgument(boolean condition) {
    requireTrue(condition);
  }
}
