/*
 * Ends iteration the first time advanceEntry lands on a position it already reported, remembering
 * every current() value returned so looping links stop.
 */
package com.alvero.collections.reader;

public abstract class CycleGuardedEntryCursor implements EntryCursor {
    private final primitive.collections.IntSet cycleSet = new primitive.collections.IntSet();

    protected abstract boolean advanceEntry();

    @Override
    public final boolean advance() {
        boolean advanced = advanceEntry();
        if (advanced) {
            int current = current();
            // stop once an already visited position comes again
            if (cycleSet.contains(current))
                return false;
            cycleSet.add(current);
        }
        return advanced;
    }
}
