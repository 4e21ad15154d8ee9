/*
 * Orders thread-tree rows by the retained heap size of their threads, looked up in the
 * HeapSnapshot through each node's rank. Any pair where either side is not a ThreadNode compares
 * as 0. An element that is not a TreeNode fails the cast in compare.
 */
package com.alvero.threads.tree;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.util2.MathUtils;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public final class RetainedSizeComparator implements Comparator {
    private final @NotNull HeapSnapshot heap;

    public RetainedSizeComparator(@NotNull HeapSnapshot heap) {
        this.heap = heap;
    }

    @Override
    public int compare(Object lhsUncast, Object rhsUncast) {
        return compareRetainedSize((TreeNode) lhsUncast, (TreeNode) rhsUncast);
    }

    public int compareRetainedSize(TreeNode lhs, TreeNode rhs) {
        if (lhs instanceof ThreadNode lhsThread && rhs instanceof ThreadNode rhsThread) {
            long lhsSize = 0;
            int lhsVal = lhsThread.getRank();
            // A rank of 0 means no heap object was linked to the thread, so its size counts as 0
            // and it sorts with the smallest.
            if (lhsVal != 0) {
                lhsSize = heap.getRetainedSize(lhsVal);
            }
            long rhsSize = 0;
            int rhsVal = rhsThread.getRank();
            if (rhsVal != 0) {
                rhsSize = heap.getRetainedSize(rhsVal);
            }
            return MathUtils.compare(lhsSize, rhsSize);
        }
        return 0;
    }
}
