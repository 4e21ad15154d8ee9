package com.alvero.ae.methodlist;

import app.hash.FrameStack;
import com.alvero.annotations.NotNull;
import com.alvero.snapshot.CallCountingTable;
import com.alvero.snapshot.MethodInfo;

/**
 * Compares invocation counts for the same method across two tables, giving delta = secondary minus
 * primary.
 */
public class CallDelta {
    @NotNull
    private final CallCountingTable primary;
    @NotNull
    private final CallCountingTable secondary;
    @NotNull
    private final FrameStack tracker = new FrameStack();

    public CallDelta(@NotNull CallCountingTable primary, @NotNull CallCountingTable secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @NotNull
    public CallCountingTable getSecondary() {
        return this.secondary;
    }

    /** The secondary (right-hand, newer) table, under the name the merger reads it by. */
    @NotNull
    public CallCountingTable getRightTable() {
        return getSecondary();
    }

    /** mapIndex with the primary (merged) index first, as the merger passes them. */
    public void mapNode(int primaryIndex, int secondaryIndex) {
        mapIndex(secondaryIndex, primaryIndex);
    }

    /**
     * Records which secondary index corresponds to which primary index.
     */
    public void mapIndex(int secondaryIndex, int primaryIndex) {
        this.tracker.record(secondaryIndex, primaryIndex);
    }

    public long getSecondaryCost(@NotNull MethodInfo method) {
        // A mapped index of 0 counts as zero.
        int index = this.tracker.indexOf(method.getIndex());
        // For example, a secondary value of 7 with a primary of 10 gives a delta of -3.
        return index == 0 ? 0L : this.secondary.getValue(index);
    }

    public long getPrimaryCost(@NotNull MethodInfo method) {
        // The method index is used directly as the primary index.
        return this.primary.getValue(method.getIndex());
    }

    public long getDelta(@NotNull MethodInfo method) {
        return this.getSecondaryCost(method) - this.getPrimaryCost(method);
    }
}
