/*
 * Tracks, for each thread, which call-tree frames were expanded past the method filter, in a
 * PooledMarker that is created and grown lazily. Static helpers decide whether a frame can be
 * expanded, count or mark its chain of visible ancestors, and build PendingUpdate records of newly
 * marked frames. These follow either a single dominant child chain or all marked descendants. A
 * ProbeStack supplies the MethodState for a thread and receives the pushed updates. isMarkable and
 * countChain act only when the profile clock's collapse flag is set.
 */
package com.alvero.ae.methodlist;

import com.alvero.ae.tree.TreeSettings;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.marker.PooledMarker;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.ui.GraphUtils;
import com.alvero.ui.MethodMatcher;

public class MethodState {

    /**
     * Frames expanded in this thread; null until markSet creates it, and replaced there when the
     * profile's method count outgrows its capacity.
     */
    PooledMarker visited;

    public static boolean isMarkable(@NotNull ProfilingSession snapshot, @Nullable ThreadInfo thread, int el, Metric[] metrics,
                                   @NotNull ProbeStack path) {
        assert snapshot != null;
        assert metrics != null;
        assert path != null;

        // Root frames can never be expanded.
        if (!CallFrame.isNonRootIndex(el)) return false;

        ProfileData ps = snapshot.getContext();
        if (ps.getClock().collapse) {
            PooledMarker state = snapshot.getColumnCache().getMarker();
            FrameTable index = snapshot.getContext().getFrameTable();
            // True only if the shared column-cache marker marks the frame, this thread has not
            // expanded it yet, and some reachable frame with a non-zero metric is also marked
            // there.
            return state.isMarked(el) && !isMarked(path.find(thread), el) &&
                    hasMarkedMatch(index, metrics, state, thread, el);
        }

        return false;
    }

    private static void markPath(boolean tree, @NotNull ProfilingSession snapshot, @Nullable ThreadInfo thread, int el, Metric[] metrics,
                                 @NotNull ProbeStack path) {
        assert snapshot != null;
        assert metrics != null;
        assert path != null;

        // Creates the thread's state on demand; isMarkable instead uses find, which can return
        // null.
        MethodState state = path.getOrCreate(thread);
        path.push(tree ? state.collectPathTree(snapshot, thread, el) : state.collectPath(
                snapshot, metrics, thread, el));
    }

    public PendingUpdate collectPath(@NotNull ProfilingSession snapshot, @NotNull Metric[] metrics,
                                    @Nullable ThreadInfo thread, int el) {
        assert snapshot != null;
        assert metrics != null;
        ProfileData ps = snapshot.getContext();
        FrameTable index = ps.getFrameTable();
        // markNode marks the thread's set at once, and the update only records which indices were
        // new.
        PooledMarker state = markSet(ps);
        PendingUpdate tape = new PendingUpdate(thread);
        tape.markNode(state, el);
        // Follows a single chain downward. With autoExpandDepth 3 there are at most two more
        // steps, so up to three frames are marked. The loop stops early when findSingleMatch's
        // result is not a non-root index or that frame's method is not marked.
        for(int i = 0; i< TreeSettings.autoExpandDepth - 1; ++i) {
            int child = findSingleMatch(index, metrics, thread, el);
            if (!CallFrame.isNonRootIndex(child) || !index.requireMethod(child).isMarked()) {
                break;
            }
            tape.markNode(state, child);
            el = child;
        }
        return tape;
    }

    public PendingUpdate collectPathTree(@NotNull ProfilingSession snapshot, @Nullable ThreadInfo t, int el) {
        assert snapshot != null;
        PooledMarker state = markSet(snapshot.getContext());
        PendingUpdate tape = new PendingUpdate(t);
        tape.markNode(state, el);
        // Marks the frame, then every reachable marked frame down to autoExpandDepth - 1 further
        // recursion levels.
        markDescendants(snapshot.getContext().getFrameTable(), state, tape, el, TreeSettings.autoExpandDepth - 1);
        return tape;
    }

    private static void markDescendants(@NotNull FrameTable index, @NotNull PooledMarker s, @NotNull PendingUpdate tape, int el, int depth) {
        assert index != null;
        assert s != null;
        assert tape != null;

        // Recursion also passes through unmarked frames. With depth 2, the children, grandchildren
        // and great-grandchildren of el are scanned, because depth 0 still scans one level but
        // recurses no further.
        int[] positions = GraphUtils.collectReachable(el, index, null);
        for(int nodePosition : positions) {
            if (CallFrame.isNonRootIndex(nodePosition)) {
                MethodInfo node = index.requireMethod(nodePosition);
                if (node.isMarked()) {
                    tape.markNode(s, nodePosition);
                }
                if (depth > 0)
                    markDescendants(index, s, tape, nodePosition, depth - 1);
            }
        }
    }

    public static int countChain(@NotNull ProfilingSession snapshot, @Nullable ThreadInfo thread, int el,
                                           @NotNull ProbeStack path) {
        assert snapshot != null;
        assert path != null;
        if (!CallFrame.isNonRootIndex(el)) return 0;
        ProfileData ps = snapshot.getContext();
        if (!ps.getClock().collapse) return 0;

        PooledMarker state = snapshot.getColumnCache().getMarker();
        // A frame already marked in the shared marker reports no chain.
        if (state.isMarked(el)) return 0;
        // Starts at -1 so the first visible parent is not counted: three visible ancestors give 2,
        // and no visible parent at all gives -1.
        int count = -1;
        MethodState p = path.find(thread);
        FrameTable index = ps.getFrameTable();
        int parent = index.parentFrame(el);
        while(CallFrame.isNonRootIndex(parent) && MethodMatcher.isVisible(state, p, parent)) {
            count++;
            parent = index.parentFrame(parent);
        }
        return count;
    }

    public static void markChain(@NotNull ProfilingSession snapshot, @Nullable ThreadInfo thread, int el,
                                          @NotNull ProbeStack path) {
        assert snapshot != null;
        assert path != null;
        // Marks every visible ancestor in this thread's set, but not the frame itself, and pushes
        // them as one update.
        MethodState p = path.getOrCreate(thread);
        ProfileData ps = snapshot.getContext();
        PooledMarker state1 = p.markSet(ps);
        PendingUpdate tape = new PendingUpdate(thread);
        PooledMarker state2 = snapshot.getColumnCache().getMarker();
        FrameTable index = ps.getFrameTable();
        int parent = index.parentFrame(el);
        while(CallFrame.isNonRootIndex(parent) && MethodMatcher.isVisibleByMarker(state2, state1, parent)) {
            tape.markNode(state1, parent);
            parent = index.parentFrame(parent);
        }
        path.push(tape);
    }

    /**
     * Returns the single reachable frame with a non-zero metric for the thread, or 0 when there is
     * none or more than one.
     */
    private static int findSingleMatch(@NotNull FrameTable index, @NotNull Metric[] metrics, @Nullable ThreadInfo t, final int el) {
        assert index != null;
        assert metrics != null;
        int[] indices = GraphUtils.collectReachable(el, index, null);
        int match = 0;
        for (int pathIndex : indices) {
            if (NodeValueUtils.hasNonZeroAt(t, pathIndex, metrics)) {
                if (match != 0) {
                    return 0;
                }
                match = pathIndex;
            }
        }
        return match;
    }

    private static boolean hasMarkedMatch(@NotNull FrameTable index, @NotNull Metric[] metrics, @NotNull PooledMarker s, @Nullable ThreadInfo t, final int el) {
        assert index != null;
        assert metrics != null;
        assert s != null;

        int[] indices = GraphUtils.collectReachable(el, index, null);
        for(int pathIndex : indices) {
            if (NodeValueUtils.hasNonZeroAt(t, pathIndex, metrics) && s.isMarked(pathIndex)) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(@NotNull ProfilingSession snapshot, @Nullable ThreadInfo thread, int el, Metric[] metrics, @NotNull ProbeStack path) { return isMarkable(snapshot, thread, el, metrics, path); }

    public static int count(@NotNull ProfilingSession snapshot, @Nullable ThreadInfo thread, int el, @NotNull ProbeStack path) { return countChain(snapshot, thread, el, path); }

    public static void remove(@NotNull ProfilingSession snapshot, @Nullable ThreadInfo thread, int el, @NotNull ProbeStack path) { markChain(snapshot, thread, el, path); }

    public PendingUpdate makeAttach(@NotNull ProfilingSession snapshot, @Nullable ThreadInfo t, int el) { return collectPathTree(snapshot, t, el); }

    public PendingUpdate makeDetach(@NotNull ProfilingSession snapshot, @NotNull Metric[] metrics, @Nullable ThreadInfo thread, int el) { return collectPath(snapshot, metrics, thread, el); }

    /**
     * A thread that never expanded anything has a null set and reports false.
     */
    private boolean isMarkedHere(int frame) {
        return visited != null && visited.isMarked(frame);
    }

    public static boolean isMarked(@Nullable MethodState method, int frame) {
        return method != null && method.isMarkedHere(frame);
    }

    /** A frame this thread expanded ("Expand filtered calls") lists its children without the filter. */
    public static boolean isUnfiltered(@Nullable MethodState method, int frame) {
        return isMarked(method, frame);
    }

    /**
     * Returns the current set when it is large enough. Otherwise it builds a new summary from the
     * profile and copies the set bits from index 1 upward, so index 0 is not carried over.
     */
    private @NotNull PooledMarker markSet(@NotNull ProfileData p) {
        assert p != null;
        PooledMarker mask = visited;
        if (mask == null || mask.getCapacity() < p.getMethodCount()) {
            PooledMarker narrow = p.createSummary();
            if (mask != null) {
                int capacity = mask.getCapacity();
                for (int i = 1; i < capacity; i++) {
                    if (mask.isSet(i))
                        narrow.mark(i);
                }
            }
            mask = narrow;
            visited = mask;
        }
        return mask;
    }
}
