/*
 * Orders ThreadNode rows by name ignoring case, so "main" and "Main" compare equal. Any pair
 * involving another node type compares as 0.
 */
package com.alvero.threads.tree;

import java.util.Comparator;

public final class ThreadNameComparator implements Comparator {
    @Override
    public int compare(Object lhsUncast, Object rhsUncast) {
        return compareNames((TreeNode) lhsUncast, (TreeNode) rhsUncast);
    }

    public int compareNames(TreeNode lhs, TreeNode rhs) {
        if (lhs instanceof ThreadNode lhsThread && rhs instanceof ThreadNode rhsThread) {
            return lhsThread.getName().compareToIgnoreCase(rhsThread.getName());
        }
        return 0;
    }
}
