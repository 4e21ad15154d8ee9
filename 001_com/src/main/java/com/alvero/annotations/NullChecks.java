package com.alvero.annotations;

/**
 * The checks of {@link Preconditions2} under the name that some views import.
 */
public final class NullChecks extends Preconditions2 {
  /**
   * Private, so no instance is made; callers use the inherited checks.
   */
  private NullChecks() {
  }
}
