package com.alvero.util2;

/** Marks a branch that no caller was known to take; reaching it is reported (logged) and the caller goes on. */
public final class NotUsedYet {
  private NotUsedYet() {
  }

  /**
   * Callers go on afterwards, so the branch must still leave a valid state.
   */
  public static void reached() {
    Checks.reportUnexpected();
  }
}
