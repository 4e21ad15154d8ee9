/*
 * Holds two frame marker sets that filter a call tree, allowed and excluded, plus a lazily built
 * per-frame cache of results. The static include and exclude methods never change the tracker they
 * receive. Each builds a copy, or a fresh tracker with every frame allowed and none excluded,
 * applies one change, and wraps it in a new reset ProfilingContext. isReachable answers whether
 * some descendant of a frame is not allowed or is excluded.
 */
package com.alvero.graph;

import com.alvero.core.snapshot.PooledBitMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mutable helper class for incremental tree filtering.
 */
public final class VisitTracker {

    /**
     * Starts with every frame marked. The exclude methods only narrow it by intersection.
     */
    public final @NotNull PooledBitMarker allowed;
    /**
     * Starts empty. includeClass and includeFrame add to it.
     */
    public final @NotNull PooledBitMarker excluded;

    // cached results per call frame
    private PooledBitMarker seen;
    /**
     * visited holds frames whose result is computed, and seen holds those whose result was true.
     * Both are built on the first isReachable call and are not carried into derived trackers.
     */
    private PooledBitMarker visited;

    /**
     * Copying the original's sets means a derived tracker never shares markers with the tracker it
     * came from.
     */
    private VisitTracker (@NotNull ProfilingContext context, @Nullable VisitTracker original) {
        if (original != null) {
            this.allowed = original.allowed.copy();
            this.excluded = original.excluded.copy();
        } else {
            this.allowed = context.createMarker();
            this.excluded = context.createMarker();
            this.allowed.fillAll();
        }
    }

    /**
     * Keeps the old agent mode and clock, attaches the tracker, and resets the new context before
     * returning it.
     */
    private static @NotNull ProfilingContext buildResult (@NotNull ProfilingContext oldContext, @Nullable VisitTracker tracker) {
        final ProfilingContext newContext = new ProfilingContext(oldContext, oldContext.getAgentMode(), tracker, oldContext.getClock());
        newContext.reset();
        return newContext;
    }

    /**
     * Adds every object of the class, as HeapUtils reports them, to the copy's excluded set.
     */
    public static @NotNull ProfilingContext includeClass (@Nullable VisitTracker tracker,
                                                          @NotNull ProfilingContext oldContext, @NotNull Method classReference) {
        final VisitTracker copy = new VisitTracker(oldContext, tracker);
        final PooledBitMarker marker = HeapUtils.objectsOfClass(oldContext.getState(), classReference);
        copy.excluded.union(marker);
        return buildResult(oldContext, copy);
    }

    public static @NotNull ProfilingContext excludeClass (@Nullable VisitTracker oldTracker,
                                                          @NotNull ProfilingContext oldContext, @NotNull Method cp) {
        final VisitTracker tracker = new VisitTracker(oldContext, oldTracker);
        final PooledBitMarker marker = HeapUtils.objectsOfClass(oldContext.getState(), cp);
        // Widens the class's objects to everything reachable from them, so allowed shrinks to that
        // set after intersecting.
        HeapUtils.markAllReachable(oldContext.getState(), marker);
        tracker.allowed.intersect(marker);
        return buildResult(oldContext, tracker);
    }

    public static @NotNull ProfilingContext includeFrame (@Nullable VisitTracker oldTracker,
                                                          @NotNull ProfilingContext oldContext, @NotNull CallFrame frame) {
        final VisitTracker tracker = new VisitTracker(oldContext, oldTracker);
        // Only this index is marked. hasUnmarkedPath still finds it when walking down from any
        // ancestor.
        tracker.excluded.mark(frame.getIndex());
        return buildResult(oldContext, tracker);
    }

    public static @NotNull ProfilingContext excludeFrame (@Nullable VisitTracker oldTracker,
                                                          @NotNull ProfilingContext oldContext, @NotNull CallFrame frame) {
        final VisitTracker tracker = new VisitTracker(oldContext, oldTracker);
        // A fresh marker holding only this frame is expanded to everything reachable, and allowed
        // keeps only those.
        final PooledBitMarker marker = oldContext.createMarker();
        marker.mark(frame.getIndex());
        HeapUtils.markAllReachable(oldContext.getState(), marker);
        tracker.allowed.intersect(marker);
        return buildResult(oldContext, tracker);
    }

    /**
     * Tests whether the call frame has a child that is filtered out; a positive result is cached
     * for the frame and its ancestors.
     */
    public boolean isReachable (@NotNull SnapshotData data, int frame) {
        if (seen == null) {
            seen = data.createMarker();
            visited = data.createMarker();
        }
        // A frame in visited is already computed, and seen then holds its answer.
        if (visited.isMarkedSafe(frame)) {
            return seen.isMarkedSafe(frame);
        }
        final FrameTable table = data.getReferenceTable();
        // Direct children and all deeper descendants are checked.
        final boolean root = hasUnmarkedPath(table, frame);
        if (root) {
            // A true result also holds for every ancestor, so the chain up to, but not including,
            // frame 0 is cached as true. Frame 0 itself is never cached. A false result is cached
            // only for this frame.
            for (int curr = frame; curr > 0; curr = table.parentFrameOf(curr)) {
                seen.mark(curr);
                visited.mark(curr);
            }
        } else {
            visited.mark(frame);
        }
        return root;
    }

    private boolean hasUnmarkedPath (@NotNull FrameTable table, int frame) {
        // Depth-first walk over first-child and next-sibling links, with -1 ending each sibling
        // list. The first child that is not allowed, is excluded, or has such a descendant ends
        // the walk with true. Recursion depth follows tree depth.
        int current = table.firstChildOf(frame);
        while (current != -1) {
            if (!allowed.isMarkedSafe(current) || excluded.isMarkedSafe(current) || hasUnmarkedPath(table, current)) {
                return true;
            }
            current = table.nextSiblingOf(current);
        }
        return false;
    }
}
