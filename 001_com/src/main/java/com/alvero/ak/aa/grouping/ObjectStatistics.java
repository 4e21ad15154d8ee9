/*
 * Holds per-class object counts and shallow sizes plus overall totals. Subclasses fill them in
 * through the package-visible statsByKey, totalCount and totalSize, and the getters here only read
 * them.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.alloc.ClassName;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public abstract class ObjectStatistics {
    @NotNull
    final  HashMap<ClassName, Totals> statsByKey = new HashMap<>();
    int totalCount;
    long totalSize;

    /**
     * @return array of classes for which statistics were collected
     */
    public ClassName[] getKeys() {
        // The order of the keys follows the HashMap and is not sorted.
        @NotNull ClassName[] r = statsByKey.keySet().toArray(ClassName.EMPTY_ARRAY);
        assert r != null;
        return r;
    }

    public int getCount(@NotNull ClassName key) {
        // A class with no Totals entry reads as a count of zero here, and as a size of zero in
        // getSize.
        Totals totals = statsByKey.get(key);
        if (totals == null) {
            return 0;
        }
        return totals.count;
    }

    public long getSize(@NotNull ClassName key) {
        Totals totals = statsByKey.get(key);
        if (totals == null) {
            return 0L;
        }
        return totals.mySize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    static final class Totals {
        public int count;
        public long mySize;
    }
}
