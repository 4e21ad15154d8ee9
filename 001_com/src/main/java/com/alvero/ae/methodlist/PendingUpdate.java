/*
 * Records the frame indices that markNode newly marked in a thread's marker, so they can be
 * replayed onto another marker through applyMark later. root names the thread the update belongs
 * to and may be null.
 */
package com.alvero.ae.methodlist;

import app.hash.IntList;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.marker.PooledMarker;
import com.alvero.snapshot.ThreadInfo;

public final class PendingUpdate {
    private final @NotNull IntList pendingIndices = new IntList();
    public final @Nullable ThreadInfo root;

    public PendingUpdate(@Nullable ThreadInfo root) {
        this.root = root;
    }

    void markNode(@NotNull PooledMarker marker, int index) {
        assert marker != null;
        // Already marked indices are skipped, so for one marker each index is listed at most once.
        if (!marker.isMarked(index)) {
            marker.mark(index);
            pendingIndices.add(index);
        }
    }

    void apply(@NotNull PooledMarker marker) {
        applyMarks(marker);
    }

    void applyMarks(@NotNull PooledMarker marker) {
        assert marker != null;
        for(int i = 0; i< pendingIndices.size(); ++i) {
            marker.applyMark(pendingIndices.get(i));
        }
    }
}
