package com.alvero.snapshot;

/**
 * The snapshot list a dialog works on: release is called when the dialog closes, however it is
 * closed, so the list can catch up with what was downloaded or cancelled.
 */
public interface SnapshotSession {
  /**
   * Takes no result, so the list has to find out for itself what was downloaded or cancelled.
   */
  void release();
}
