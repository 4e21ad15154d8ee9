/*
 * Works out which frames of a ProfileData snapshot count for a cost category and an optional
 * method state, and returns them as a BitIterator. getCallTree makes two passes over the frame
 * table. The first marks frames the matcher rejects and collects the methods of accepted frames
 * whose parent is not accepted. The second marks every frame of those collected methods. Markers
 * built with a null state are kept in a map per category and reused, and the whole method runs
 * under the instance lock.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.probe.db.CallTreeTimes;
import com.alvero.marker.BitIterator;
import com.alvero.marker.PooledMarker;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.CostCategory;
import com.alvero.ui.MethodMatcher;
import com.alvero.ae.methodlist.MethodState;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Builds markers of frames per cost category.
 */
public class CallTreeProvider {
    @NotNull
    private final ProfileData snapshot;
    @NotNull
    private final ColumnCache timeline;
    @NotNull
    private final CallTreeTimes callTree;

    /**
     * Markers built without a requested state, per category.
     */
    @NotNull
    private final HashMap<CostCategory, PooledMarker> cache = new HashMap<>();

    public CallTreeProvider(
            @NotNull ProfileData snapshot,
            @NotNull CallTreeTimes callTree,
            @NotNull ColumnCache columnCache)
    {
        this.snapshot = snapshot;
        this.callTree = callTree;
        this.timeline = columnCache;
    }

    /**
     * Marks the frames that count for the given category.
     *
     * A frame that the matcher does not accept is marked directly.
     * A frame that it accepts is marked, together with every other frame of the same method,
     * unless its parent frame is accepted too.
     */
    @NotNull
    public synchronized BitIterator getCallTree(@NotNull CostCategory category, @Nullable2 MethodState requestedState) {
        // Only calls with a null state use the cache. With a requested state, a new marker is
        // built on every call and never stored, so a cached marker always belongs to a null state.
        PooledMarker marks = requestedState == null ? cache.get(category) : null;
        if (marks == null) {
            marks = snapshot.createSummary();

            if (requestedState == null) {
                // The marker enters the cache before it is filled. Because the method is
                // synchronized, no other call can read it until this one returns.
                cache.put(category, marks);
            }

            // When marks are disabled on the snapshot clock, the matcher gets a null marker
            // source.
            PooledMarker srcMark = snapshot.getClock().marksEnabled ? timeline.getMarks() : null;
            HashSet<MethodInfo> selectedByChain = new HashSet<>();
            FrameTable methodIdx = snapshot.getFrameTable();
            int methodCount = snapshot.getMethodCount();
            // Frames run from the highest index down to 1, so frame 0 is never visited. A parent
            // frame of 0 is treated below as no parent.
            for (int frame = methodCount - 1; frame > 0; frame--) {
                MethodInfo method = methodIdx.getMethod(frame);
                // Frames with no method, or whose method is flagged isInit or isOwn, are skipped
                // here and never enter selectedByChain.
                if (method == null || method.isInit || method.isOwn) {
                    continue;
                }

                boolean markInCallTree;
                switch (category) {
                    case CPU: {
                        PooledMarker cpuMarks = callTree.markedFrames;
                        // If markedFrames is null, no frame qualifies for CPU.
                        markInCallTree = cpuMarks != null && cpuMarks.isSet(frame);
                        break;
                    }
                    case ALLOCATIONS:
                        boolean hasAllocations = snapshot.getDiagnostics().getAllocations(frame) > 0;
                        markInCallTree = hasAllocations;
                        break;
                    case OTHER:
                        markInCallTree = true;
                        break;
                    default:
                        // A category other than the three handled here fails instead of giving an
                        // empty result.
                        throw new UnexpectedValueException(category);
                }

                if (!markInCallTree) {
                    continue;
                }

                if (!MethodMatcher.matches(srcMark, requestedState, frame)) {
                    marks.mark(frame);
                    continue;
                }

                int parentFrame = methodIdx.parentFrame(frame);
                // Example: if frame 5 is accepted and its parent 3 is accepted too, frame 5 is
                // dropped. If parent 3 is rejected, or there is no parent, the method of frame 5
                // is collected.
                if (parentFrame != 0 && MethodMatcher.matches(srcMark, requestedState, parentFrame)) {
                    continue;
                }

                selectedByChain.add(method);
            }

            // Membership is by method, not by frame, so this also marks frames of that method that
            // the first pass skipped for lacking CPU marks or allocations.
            for (int frame = methodCount - 1; frame > 0; frame--) {
                MethodInfo method = methodIdx.getMethod(frame);
                if (selectedByChain.contains(method)) {
                    marks.mark(frame);
                }
            }
        }
        return marks.iterator();
    }
}
