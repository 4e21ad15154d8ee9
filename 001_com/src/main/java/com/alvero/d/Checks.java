package com.alvero.d;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

/**
 * The assertion helpers of {@link Preconditions2} under the name that the controller API spells
 * out in full; failIf fails when the condition holds.
 */
public class Checks extends Preconditions2 {
  /**
   * Protected, so the class is not instantiated directly, while subclasses can still reach the
   * helpers.
   */
  protected Checks() {
  }

  public static void failIf(boolean condition, @NotNull String message) {
    requireFalse(condition, message);
  }
}
