package com.alvero.g.d.collections;

import app.hash.IntCollection;

public abstract class EntryIterator implements EntryCursor {

    /**
     * Remembers every entry already yielded, so memory grows with the number of entries.
     */
    private final IntCollection visited = new IntCollection();

    @Override
    public final boolean advance() {
        boolean result = step();
        if (result) {
            final int entry = index();
            // A repeated entry ends the enumeration, so a cyclic chain yields each entry once and
            // then stops.
            if (visited.contains(entry)) {
                return false; // avoid infinite loops caused by cycles
            } else {
                visited.add(entry);
            }
        }
        return result;
    }

    /**
     * Implementer is guaranteed to visit each entry only once
     */
    protected boolean step() { return fetchNext(); }

    /** {@link #step} under the names that the readers implement; each overrides one of them (moveNext last). */
    public boolean fetchNext() { return findNext(); }

    protected boolean findNext() { return moveNext(); }
}
