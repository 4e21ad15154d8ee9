package com.alvero.snapshot.ui;

/**
 * A row of the local snapshot tree: a {@link SnapshotGroup} of snapshots that share an
 * application, or a single snapshot entry.
 */
interface SnapshotItem {
  /**
   * Shared empty array for rows that have no children.
   */
  SnapshotItem[] EMPTY = new SnapshotItem[0];
}
