package com.alvero.util2;

import com.alvero.annotations.Preconditions2;

/**
 * The assertion helpers of {@link Preconditions2} under the name that the call renderers import.
 */
public final class Failures extends Preconditions2 {
  /**
   * Never instantiated; the assertion helpers are used through the class name.
   */
  private Failures() {
  }
}
