package com.alvero.util2;

import com.alvero.annotations.Preconditions2;

/**
 * The assertion helpers of {@link Preconditions2} under the name that most of the code imports.
 */
public class Checks extends Preconditions2 {
  /**
   * Protected, not private, so this non-final class can be extended.
   */
  protected Checks() {
  }
}
