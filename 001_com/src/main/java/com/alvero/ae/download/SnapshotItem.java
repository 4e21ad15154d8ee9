package com.alvero.ae.download;

/**
 * A row of the snapshot file tree: a session group or one snapshot file.
 */
interface SnapshotItem {
  /**
   * A shared zero-length array; since it is empty it cannot change and can be reused.
   */
  SnapshotItem[] EMPTY_ARRAY = new SnapshotItem[0];
}
