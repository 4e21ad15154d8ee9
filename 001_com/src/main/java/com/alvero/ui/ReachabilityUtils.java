/*
 * Walks over a FrameTable's call tree. findReachableIds collects the children of a node that
 * should be listed, leaving out constructor and own-pseudo frames. When the node is marked in the
 * query bitmap, it instead descends through marked children and returns the first unmarked ones it
 * reaches. findOutermostNode climbs the parent links of a child frame while the ancestors stay
 * marked. It returns the highest marked ancestor, or the immediate parent if that parent is not
 * marked.
 */
package com.alvero.ui;

import app.hash.IntBuffer;
import com.alvero.graph.CallFrame;
import com.alvero.graph.FrameTable;
import com.alvero.graph.Method;
import com.alvero.core.snapshot.BitMarkers;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.UnsupportedOsException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReachabilityUtils {

    public static int[] findReachableIds(
            int nodeId, @NotNull FrameTable frameTable, @Nullable PooledBitMarker queryMarks) {
        int firstChildId = frameTable.firstChildOf(nodeId);
        // A node with no children returns the shared empty array without allocating a buffer.
        if (firstChildId == -1) {
            return ArrayUtils.EMPTY_INT_ARRAY;
        }
        IntBuffer result = new IntBuffer();

        // Node 0 never takes the deep walk, even when marked; it always gets its direct children.
        if (nodeId != 0 && queryMarks != null && queryMarks.isMarked(nodeId)) {
            // An explicit stack replaces recursion; 512 is only its starting capacity.
            IntBuffer stack = new IntBuffer(512);
            stack.add(nodeId);
            while (!stack.isEmpty()) {
                // Pops from the end, so the walk is depth-first.
                int topId = stack.removeAt(stack.size() - 1);
                for (int childId = frameTable.firstChildOf(topId);
                     childId != -1;
                     childId = frameTable.nextSiblingOf(childId)) {
                    // Ids at or beyond the bitmap's capacity cannot be looked up, so such children
                    // are neither expanded nor returned.
                    if (childId >= queryMarks.getCapacity()) {
                        continue;
                    }
                    Method childMethod = frameTable.getMethod(childId);

                    if (childMethod.constructor || childMethod.ownPseudo) {
                        continue;
                    }
                    // Marked children are expanded and unmarked ones are returned. For example,
                    // with 5 marked, its children 6 (marked) and 7 (unmarked), and 6's child 8
                    // (unmarked), the result is 7 then 8.
                    if (queryMarks.isMarked(childId)) {
                        stack.add(childId);
                    } else {
                        result.add(childId);
                    }
                }
            }
        } else {
            // Otherwise: direct children only, except constructors and #own
            for (int childId = firstChildId;
                 childId != -1;
                 childId = frameTable.nextSiblingOf(childId)) {
                // With no bitmap every child counts; with one, children past its capacity are
                // dropped, as in the deep walk.
                if (queryMarks == null || childId < queryMarks.getCapacity()) {
                    Method method = frameTable.getMethod(childId);
                    if (!method.constructor && !method.ownPseudo) {
                        result.add(childId);
                    }
                }
            }
        }
        return result.toArray();
    }

    public static int findOutermostNode(
            int context, @Nullable PooledBitMarker marks, @NotNull FrameTable frameTable) {
        if (!CallFrame.isChildIndex(context)) {
            throw new UnsupportedOsException(context);
        }
        int outermost = -1;
        int parent = frameTable.parentFrameOf(context);
        // Stops at 0 or at the first unmarked parent. For example, if parents 9 and 4 are marked
        // and 4's parent 2 is not, outermost becomes 9, then 4, and 4 is returned.
        while (parent != 0 && BitMarkers.isMarked(marks, parent)) {
            outermost = parent;
            parent = frameTable.parentFrameOf(parent);
        }
        if (outermost != -1) {
            if (!marks.isMarked(outermost)) {
                Checks.fail();
            }
        } else {
            // The loop never ran, so parent is still the immediate parent of context, which can be
            // 0.
            outermost = parent;
        }
        return outermost;
    }
}
