package com.alvero.annotations;

/**
 * The assertion helpers of {@link Preconditions2} under the name that some callers spell out in
 * full (like util2.Checks).
 */
public class Checks extends Preconditions2 {
  /**
   * Protected, unlike its sibling aliases, so this one can be subclassed.
   */
  protected Checks() {
  }
}
