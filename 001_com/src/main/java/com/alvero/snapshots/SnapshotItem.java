package com.alvero.snapshots;

/**
 * A row of the snapshot tree: a {@link SnapshotGroup} for one session, or one of its snapshots.
 */
interface SnapshotItem {
}
