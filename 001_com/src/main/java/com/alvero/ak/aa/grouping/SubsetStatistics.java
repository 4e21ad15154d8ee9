/*
 * Counts objects and sums their shallow sizes per class, for each object whose reachability level
 * is one of the given levels, in a single pass over object ids inside the constructor.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.alloc.ClassName;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.util2.Checks;
import com.alvero.reference.ClassRef;
import com.alvero.reference.ClassResolver;

import org.jetbrains.annotations.NotNull;

public class SubsetStatistics extends ObjectStatistics {
    public SubsetStatistics(@NotNull HeapSnapshot snapshot, @NotNull ReachabilityLevel[] allowedReachability) {
        Checks.checkArray(allowedReachability);

        @NotNull ClassResolver progressListener = snapshot.getSnapshotInfo().getProgressListener();
        // Ids run from 1 to one less than the scratch set's capacity, so id 0 is never examined.
        for (int objectId = 1, count = snapshot.getScratchSet().getCapacity(); objectId < count; objectId++) {
            final @NotNull ReachabilityLevel objReach = snapshot.getReachability(objectId);

            boolean found = false;
            // Levels are compared by identity, and the scan stops at the first match, so a level
            // listed twice counts no object twice.
            for (ReachabilityLevel level : allowedReachability) {
                if (objReach == level) {
                    found = true;
                    break;
                }
            }

            if (found) {
                String type = snapshot.getClassInfoOf(objectId).getTypeName();
                long shallowSize = snapshot.getShallowSize(objectId);
                totalCount += 1;
                totalSize += shallowSize;

                // The type name is resolved through the snapshot's ClassResolver into a ClassName
                // key, so all objects of one type share a single Totals entry. For example, two
                // matching objects of 16 and 24 bytes give that key a count of 2 and a size of 40,
                // and raise the overall totals by the same amounts.
                @NotNull ClassName key = ClassName.ofName(ClassRef.of(progressListener, type));
                Totals totals = statsByKey.computeIfAbsent(key, k -> new Totals());
                totals.count += 1;
                totals.mySize += shallowSize;
            }
        }
    }
}
