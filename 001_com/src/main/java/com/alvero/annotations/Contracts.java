package com.alvero.annotations;

/**
 * The checks of {@link Preconditions2} under the name that the analysis tabs import.
 */
public final class Contracts extends Preconditions2 {
  /**
   * Private, so no instance is made; callers use the inherited checks.
   */
  private Contracts() {
  }
}
