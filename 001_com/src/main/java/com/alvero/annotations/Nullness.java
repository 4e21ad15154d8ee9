package com.alvero.annotations;

/**
 * The null checks of {@link Preconditions2} under the name that the SSH connection imports.
 */
public final class Nullness extends Preconditions2 {
  /**
   * Private, so no instance is made; callers use the inherited checks.
   */
  private Nullness() {
  }
}
