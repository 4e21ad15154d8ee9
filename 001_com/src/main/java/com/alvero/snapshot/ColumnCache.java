/*
 * Memoizes per-session lookups: the boolean answer the session's MethodMatcher gives for each key,
 * a marker of the frame-table rows whose methods are marked, and arrays of frames reachable from a
 * frame. The marker is built on first use and can be replaced by setMarks, which also drops the
 * reachable arrays computed with it. Arrays computed without marks live in a separate cache that
 * is kept. Several public methods are other names that forward to getMarks or computeIndices.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.marker.PooledMarker;
import com.alvero.ui.GraphUtils;
import com.alvero.ui.MethodMatcher;
import com.alvero.ae.methodlist.MethodState;
import app.hash.IntObjectMap;

import java.util.HashMap;

/**
 * Per-session memo of flag lookups, frame marks and reachable frame sets; public accessors are
 * synchronized.
 */
public class ColumnCache {
    @NotNull
    private final ProfileData session;

    @NotNull
    private final MethodMatcher settings;

    @Nullable
    private PooledMarker markSet;

    @NotNull
    private IntObjectMap<int[]> indexCache = new IntObjectMap<>();
    @NotNull
    private final IntObjectMap<int[]> rawIndexCache = new IntObjectMap<>();
    @NotNull
    private final FlagMap<String> flagCache = new FlagMap<>();

    public ColumnCache(@NotNull ProfileData session) {
        this.session = session;
        settings = this.session.getClock();
    }

    /**
     * Walks the table from the last row down to row 1, so row 0 is never marked; rows with no
     * method are skipped.
     */
    private void markFrames(@NotNull PooledMarker set) {
        FrameTable tab = session.getFrameTable();
        for (int i = tab.size() - 1; i > 0; --i) {
            MethodInfo mh = tab.getMethod(i);
            if (mh != null && mh.isMarked()) {
                set.mark(i);
            }
        }
    }

    /**
     * The first answer for a key is stored and returned from then on, since flagCache is never
     * cleared; a false answer is cached as well.
     */
    public synchronized boolean hasFlag(@NotNull String key) {
        Boolean b = flagCache.get(key);
        if (b != null) {
            return b;
        }
        b = settings.matches(key);
        flagCache.put(key, b);
        return b;
    }

    @NotNull
    public synchronized PooledMarker getMarks() {
        if (markSet == null) {
            markSet = session.createSummary();
            markFrames(markSet);
        }

        return markSet;
    }

    /**
     * Synchronized like getMarks; the index arrays cached with marks are dropped when marks
     * change.
     */
    public synchronized void setMarks(@NotNull PooledMarker markSet) {
        this.markSet = markSet;
        // A new map is installed because every entry in the old one was built against the old
        // marks; rawIndexCache never uses marks and is kept.
        indexCache = new IntObjectMap<>();
    }

    @NotNull
    public synchronized int[] getIndices(int frameId) {
        return computeIndices(frameId, null);
    }

    @NotNull
    public synchronized int[] computeIndices(int frameId, @Nullable MethodState flags) {
        // Unfiltered requests are recomputed on every call and never cached.
        if (MethodState.isUnfiltered(flags, frameId)) {
            return GraphUtils.collectReachable(frameId, session.getFrameTable(), null);
        }
        // settings.cacheable is read on each call: when true the walk is given the marks and the
        // result goes to indexCache; when false no marks are passed and rawIndexCache holds the
        // result.
        IntObjectMap<int[]> cache = settings.cacheable ? indexCache : rawIndexCache;
        int[] arr = cache.get(frameId);
        if (arr == null) {
            arr = GraphUtils.collectReachable(frameId, session.getFrameTable(), settings.cacheable ? getMarks() : null);
            // The cached array itself is returned, so a caller that writes into it changes what
            // later calls for the same frame get.
            cache.put(frameId, arr);
        }
        return arr;
    }

    /** The marked (filtered-out) frames, under the names the call tree views use. */
    @NotNull
    public PooledMarker getMarker() { return getMarks(); }

    @NotNull
    public PooledMarker getFilteredMarker() { return getMarks(); }

    @NotNull
    public PooledMarker getHiddenFrames() { return getMarks(); }

    @NotNull
    public int[] getChildRows(int frameId, @Nullable MethodState flags) { return computeIndices(frameId, flags); }

    /**
     * A null from get means the key was never asked, which keeps a cached false distinct from a
     * miss.
     */
    private static class FlagMap<T> {
        @NotNull
        private final HashMap<T, Boolean> map = new HashMap<>();

        void put(@NotNull T k, boolean val) {
            map.put(k, val);
        }

        @Nullable
        Boolean get(@NotNull T k) {
            return map.get(k);
        }
    }

    /** A fresh, empty frame marker of this session's size. */
    @NotNull
    public PooledMarker newMarker() { return session.createSummary(); }

    @NotNull
    public int[] childFrames(int frameId, @Nullable MethodState flags) { return computeIndices(frameId, flags); }

    /** A copy of the marked (filtered-out) frames, which the caller may change. */
    @NotNull
    public PooledMarker copy() { return getMarks().copy(); }
}
