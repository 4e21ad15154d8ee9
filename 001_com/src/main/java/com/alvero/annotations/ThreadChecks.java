package com.alvero.annotations;

/**
 * The thread checks of {@link Preconditions2} under the name that the flame graph imports.
 */
public final class ThreadChecks extends Preconditions2 {
  /**
   * Private, so no instance is made; callers use the inherited checks.
   */
  private ThreadChecks() {
  }
}
