package com.alvero.util2;

import java.awt.EventQueue;

/**
 * Checks that code runs on the right thread: Swing state is touched on the event dispatch thread
 * only, and blocking work never runs there. A headless run, which has no event thread, sets
 * {@link #offEdtAllowed}.
 */
public final class ThreadAsserts {
  /** Set for headless runs: the UI code may then run on any thread. */
  public static volatile boolean offEdtAllowed;

  private ThreadAsserts() {
  }

  /**
   * Ignores offEdtAllowed; use assertOnEdtUnlessAllowed where headless runs must pass.
   */
  public static void assertOnEdt() {
    if (!EventQueue.isDispatchThread()) throw new IllegalStateException("must be called on the event dispatch thread");
  }

  public static void assertNotOnEdt() {
    if (EventQueue.isDispatchThread()) throw new IllegalStateException("must not be called on the event dispatch thread");
  }

  public static void assertOnEdtUnlessAllowed() {
    if (!offEdtAllowed) assertOnEdt();
  }

  /**
   * These aliases check strictly; only ensureOnEdt honours offEdtAllowed.
   */
  public static void assertEventThread() { assertOnEdt(); }
  public static void assertEdt() { assertOnEdt(); }
  public static void checkEdt() { assertOnEdt(); }
  public static void ensureOnEdt() { assertOnEdtUnlessAllowed(); }
}
