package com.alvero.ui;

/** FocusSnapshot under the name EventViews uses (snapshotOwner records the focus path of the action's component). */
public final class Snapshots extends FocusSnapshot {
  /**
   * The private constructor limits callers to the inherited static methods.
   */
  private Snapshots() {}
}
