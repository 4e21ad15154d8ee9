package com.alvero.allocation;

import app.hash.IntList;
import com.alvero.annotations.NotNull;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.SystemProperties;

import java.util.ArrayList;

/**
 * Finds which classes reach objects of a narrow set from a wide starting set, as a tree of class
 * paths.
 */
public final class DominatorFinder
{
    /** limit for the number of top-level dominators to track */
    static final int TOP_LIMIT = SystemProperties.getInt("yk.no-dominator.top-limit", 30);
    /** limit for the depth of a recorded path */
    static final int DEPTH_LIMIT = SystemProperties.getInt("yk.no-dominator.depth-limit", 6);

    /**
     * Walks the references breadth-first, starting from {@code wideSet}. For every reference to an object that is in
     * {@code narrowSet} but not in {@code wideSet}, the classes on the path leading to it are recorded.
     * <p/>
     * Heap paths are only tracked up to {@link #DEPTH_LIMIT}; at most {@link #TOP_LIMIT} top-level entries are added.
     *
     * @param wideSet    set of objects the search starts from
     * @param narrowSet  set of objects whose references are looked for
     * @param heap       heap the sets are based on
     *
     * @return a list of top-level dominators, with deeper links being kept as their children
     */
    @NotNull
    public static ArrayList<DominatorEntry> findDominators(@NotNull MemPartMarker wideSet, @NotNull MemPartMarker narrowSet, @NotNull Heap heap) {
        /* initialize the first level fringe, and parent links */
        int[] parents = new int[heap.getCapacity()];
        IntList level = new IntList();
        IntList nextLevel = new IntList();
        for (BitIterator it = wideSet.iterator(); it.advance(); ) {
            int objId = it.current();
            level.add(objId);
            parents[objId] = -1;
        }
        /* breadth first search of instances in set, never searching the same object twice */
        ArrayList<DominatorEntry> result = new ArrayList<DominatorEntry>();
        for (;;) {
            nextLevel.clear();
            boolean isEnd = true;
            // Order within a level does not matter for the result, so the level is walked from its
            // end.
            for (int levelPos = level.size() - 1; levelPos >= 0; -- levelPos) {
                int objId = level.get(levelPos);
                int refCount = heap.getRefCount(objId);
                for (int slot = 0; slot < refCount; ++ slot) {
                    int targetId = heap.getRef(objId, slot);
                    if (targetId == 0) continue;
                    int targetParent = parents[targetId];
                    // Targets inside the wide set are never reported, because they are start
                    // objects themselves.
                    if (narrowSet.get(targetId) && !wideSet.get(targetId)) {
                        /* found it, record the path leading to it */
                        parents[targetId] = objId;
                        recordPath(heap, targetId, parents, result);
                        if (targetParent != 0) {
                            parents[targetId] = targetParent;
                        }
                        // The hit is recorded; the remaining references of the object are still
                        // walked.
                        continue;
                    }
                    else {
                        if (targetParent == 0) {
                            // The search ends after a level that discovers no new unvisited
                            // object.
                            isEnd = false;
                            parents[targetId] = objId;
                            nextLevel.add(targetId);
                        }
                    }
                }
            }
            if (isEnd) break;
            // The lists are swapped instead of reallocated; nextLevel is cleared at the top of the
            // loop.
            IntList tempList = level;
            level = nextLevel;
            nextLevel = tempList;
        }
        return result;
    }

    /**
     * Expects {@code parents} to hold the parent links leading to {@code target}. Reconstructs the heap path, moving
     * upwards, adds the top dominator item to {@code entries}, followed by its children inferred from the heap path.
     */
    private static void recordPath(@NotNull Heap heap, int target, @NotNull int[] parents, @NotNull ArrayList<DominatorEntry> entries) {
        int id = target;
        ArrayList<DominatorEntry> entryArr = entries;
        // At most DEPTH_LIMIT classes are recorded per path; the walk also stops on reaching a
        // start object.
        for (int level = 0; level < DEPTH_LIMIT; ++ level) {
            int parentId = parents[id];
            if (parentId == -1) break;
            boolean parentIsArrayId = heap.isArray(parentId);
            // For arrays the object id itself is passed to classOf; for other objects it is their
            // class id.
            int parentIndex = parentIsArrayId ? parentId : heap.getClassId(parentId);
            ClassMetadata parentClass = heap.classOf(parentIndex);
            ClassName owner = parentClass.getOwner();
            DominatorEntry entry = new DominatorEntry(owner, parentIsArrayId);
            // Paths through the same classes are merged, so repeated hits share one entry chain.
            int entryIndex = entryArr.indexOf(entry);
            if (entryIndex != -1) {
                entry = entryArr.get(entryIndex);
            }
            else {
                // Only new top-level entries are capped; hits under an existing top entry keep
                // adding children.
                if (level == 0 && entryArr.size() >= TOP_LIMIT) {
                    break;
                }
                entryArr.add(entry);
            }
            entryArr = entry.children;
            id = parentId;
        }
    }
}
