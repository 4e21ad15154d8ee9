/*
 * A marker over the object ids of one HeapSnapshot, created with lowBound 1 whenever capacity is
 * positive, so id 0 is never marked. It answers questions about the marked objects by asking the
 * snapshot. These cover a per-type view built lazily on first request, a comparison with the
 * snapshot's strongly reachable set, and reachability checks over every marked id.
 */
package com.alvero.core.snapshot;

import com.alvero.alloc.ClassTree;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.allocation.ReachabilityLevel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HeapMarker extends BitMarker<HeapMarker>
{
    /**
     * Set by getObjectSet and never reset, so it reflects the marks present at the first call.
     */
    @Nullable private volatile ClassTree objectSet;

    @NotNull private final HeapSnapshot memPart;

    @NotNull
    public static HeapMarker create(@NotNull final IntArrayPool pool, final int capacity,
            @NotNull final HeapSnapshot memPart) {
        final int lowBound = capacity > 0 ? 1 : 0;

        return new HeapMarker(pool, lowBound, capacity, memPart);
    }

    private HeapMarker(@NotNull final IntArrayPool pool, final int lowBound, final int capacity,
            @NotNull final HeapSnapshot memPart) {
        super(pool, lowBound, capacity);
        this.memPart = memPart;
    }

    @NotNull
    public HeapSnapshot getMemPart() {
        return memPart;
    }

    @NotNull
    public ClassTree getObjectSet() {
        {
            // Reading the volatile once lets the fast path skip the lock; the synchronized block
            // checks again so only one thread builds the view.
            final ClassTree result = objectSet;
            if ((result != null)) {
                return result;
            }
        }
        synchronized (this) {
            if (objectSet != null) { return objectSet; }
            final ClassTree cached = memPart.getTypedRefs(this);
            // A ClassTree the snapshot returns for this marker is used as is; otherwise a new one
            // is built from collectTypedRefs.
            final ClassTree result = (cached != null) ? cached : new ClassTree(memPart.collectTypedRefs(this));
            objectSet = result;

            return result;
        }
    }

    @NotNull
    public ClassTree getTypeIndex() { return getObjectSet(); }

    /** Called once the marking is done: recounts the marked objects. */
    public void complete() { validate(); }

    public boolean isWholePart() {
        // True when this marker has the same bounds and marks as the snapshot's strongly reachable
        // set.
        return equals(memPart.getStrongReachable());
    }

    public boolean isUnreachableOrFinalizable() {
        // An empty marker gives false rather than a vacuous true.
        if (isEmpty()) {
            return false;
        }

        for (final BitMarkerIterator it = iterator(); it.next(); ) {
            final ReachabilityLevel reachability = memPart.getReachability(it.current());

            if (reachability == ReachabilityLevel.UNREACHABLE || reachability == ReachabilityLevel.FINALIZER) {
                // empty
            } else {
                return false;
            }
        }

        return true;
    }

    public boolean isAllUnreachable() {
        if (isEmpty()) { return false; }

        for (final BitMarkerIterator iter = iterator(); iter.next(); ) {
            final ReachabilityLevel reachability = memPart.getReachability(iter.current());

            if (reachability != ReachabilityLevel.UNREACHABLE) {
                return false;
            }
        }

        return true;
    }

    @NotNull
    public HeapMarker copy() {
        // copyFrom throws IllegalArgumentException unless the marker from getFlagsFor has the same
        // lowBound and capacity.
        final HeapMarker flags = memPart.getFlagsFor(getCapacity());
        flags.copyFrom(this);

        return flags;
    }

    // just delegate to cardinality()
    public int size() { return cardinality(); }
}
