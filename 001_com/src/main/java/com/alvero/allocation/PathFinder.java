/*
 * Finds reference paths from objects in one marked set to objects in another, using a
 * breadth-first search over object fields, one frontier at a time. findPaths records each object's
 * referrer in a fathers array. When it reaches a destination, it calls addPath, which walks that
 * array back to a start object and appends the chain of nodes to the caller's list. An optional
 * NodeFilter can stop objects from being expanded and individual fields from being followed.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;

import app.hash.IntList;

import java.util.ArrayList;

public final class PathFinder {

    public static void findPaths(@NotNull MemPartMarker startMark, @NotNull MemPartMarker destMark, @Nullable2 NodeFilter filter,
                                 @NotNull Heap snapshot, int maxPaths, @NotNull ArrayList<FieldRef> paths) {

        Preconditions2.requireEmpty(paths);
        Preconditions2.requirePositive(maxPaths);

        // Holds a father index per object: 0 means not yet reached, -1 marks a start object, and
        // any other value is the referrer that reached the object first.
        int[] fathers = new int[snapshot.getObjectCount()];
        IntList queue1 = new IntList();
        IntList queue2 = new IntList();
        BitIterator startIterator = startMark.iterator();
        while (startIterator.advance()) {
            int i = startIterator.current();
            queue1.add(i);
            fathers[i] = -1;
        }

        IntList p = queue1;
        IntList n = queue2;

        for (; ; ) {
            n.clear();
            boolean stop = true;

            // p and n are swapped after each round. The search ends when a round adds no new
            // object.
            for (int i2 = p.size() - 1; i2 >= 0; i2--) {
                int obj = p.get(i2);
                if (filter != null && !filter.isNodeAllowed(obj)) {
                    continue;
                }

                int fieldCount = snapshot.getFieldCount(obj);
                for (int f = 0; f < fieldCount; f++) {
                    int referred = snapshot.getReference(obj, f);
                    if (referred == 0) {
                        continue;
                    }
                    if (filter != null && !filter.isEdgeAllowed(obj, f)) {
                        continue;
                    }

                    int prevFather = fathers[referred];
                    // A destination that is also a start object is treated as an ordinary object.
                    // Destinations are never added to the next frontier, so the search does not
                    // continue through them.
                    if (destMark.get(referred) && !startMark.get(referred)) {
                        // found! recover a path
                        fathers[referred] = obj;
                        addPath(filter, snapshot, startMark, referred, fathers, paths);
                        if (paths.size() == maxPaths) {
                            return;
                        }
                        // Restores the first father so that later paths to the same destination
                        // still trace the original route. The break then skips the rest of this
                        // object's fields.
                        if (prevFather != 0) {
                            fathers[referred] = prevFather;
                        }
                        break;
                    }
                    // continue to search
                    if (prevFather == 0) {
                        n.add(referred);
                        stop = false;
                        fathers[referred] = obj;
                    }
                }
            }
            if (stop) {
                return;
            }
            IntList t = p;
            p = n;
            n = t;
        }
    }

    /**
     * Example: start S reaches A through field 2, and A reaches destination D through field 0. The
     * list gets node (D, -1), linked by setDominator to (A, 0), which is linked to (S, 2).
     */
    private static void addPath(@Nullable2 NodeFilter filter, @NotNull Heap snapshot, @NotNull MemPartMarker startMark, int dest, @NotNull int[] fathers, @NotNull ArrayList<FieldRef> paths) {
        DominatorNode obj = new DominatorNode(dest, -1);
        paths.add(obj);
        for (int object = dest; object != -1; object = fathers[object]) {
            int father = fathers[object];
            if (father == -1) {
                continue;
            }

            // Takes the first allowed field of the father that points at the child. One must
            // exist, since the search followed such a field.
            int fieldIndex = -1;
            int fieldCount = snapshot.getFieldCount(father);
            int referrerIndex = obj.getReferrerIndex();
            for (int f = 0; f < fieldCount; f++) {
                int tt = snapshot.getReference(father, f);
                if (tt == 0) {
                    continue;
                }
                if (filter != null && !filter.isEdgeAllowed(father, f)) {
                    continue;
                }
                if (referrerIndex == tt) {
                    fieldIndex = f;
                    break;
                }

            }
            Preconditions2.requireNonNegative(fieldIndex);

            DominatorNode prevObj = obj;
            obj = new DominatorNode(father, fieldIndex);
            prevObj.setDominator(obj);
        }
        // The walk must end at a start object.
        Preconditions2.requireTrue(startMark.get(obj.getReferrerIndex()));
    }

    public interface NodeFilter {
        boolean isNodeAllowed(int objectIndex);

        boolean isEdgeAllowed(int objectIndex, int fieldIndex);
    }
}
