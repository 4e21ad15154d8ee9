/*
 * Represents one session as a tree item under which snapshots are grouped. It keeps the session id
 * and display name, and rejects either being null.
 */
package com.alvero.snapshots;

import com.alvero.annotations.NotNull;

final class SnapshotGroup
implements SnapshotItem {
    @NotNull
    final String sessionId;
    @NotNull
    final String sessionName;

    public SnapshotGroup(@NotNull String sessionId, @NotNull String sessionName) {
        if (sessionId == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (sessionName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.sessionId = sessionId;
        this.sessionName = sessionName;
    }
}
