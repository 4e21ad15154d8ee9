/*
 * Derives CPU time and sample figures per thread-frame entry and per frame from a snapshot's CPU
 * profiling table. calculate sizes arrays after creating missing parent entries, copies raw times
 * and counts, orders entries by call-tree position, and raises parents from their children. It
 * then subtracts and clears excluded subtrees, optionally raises again for a baseline, sums
 * entries into per-frame totals and marks frames that carry data. The getters return 0 until
 * calculate has filled the arrays.
 */
package com.alvero.query;

import app.hash.IntBuffer;
import com.alvero.graph.CallFrame;
import com.alvero.graph.CpuProfilingTable;
import com.alvero.graph.RecordSet;
import com.alvero.graph.FrameIndex;
import com.alvero.graph.FrameTable;
import com.alvero.graph.HeapUtils;
import com.alvero.graph.JeeRecordCollector;
import com.alvero.graph.Keys;
import com.alvero.graph.NodeTraversal;
import com.alvero.graph.SnapshotData;
import com.alvero.graph.ThreadFrameTable;
import com.alvero.graph.ThreadTable;
import com.alvero.graph.VisitTracker;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.util2.ArrayUtils;
import com.alvero.annotations.Assertions;
import com.alvero.util2.MathUtils;
import com.alvero.support.SystemProperties;
import com.alvero.util2.log.Log;

import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimeCorrector {
    @NotNull
    private final SnapshotData snapshot;
    @NotNull
    private final FrameIndex tfiIndex;
    @NotNull
    private final JeeRecordCollector settings;
    /**
     * Per-frame totals indexed by frame, each summing entry time divided by 1000 over all threads;
     * null until calculate runs on a non-empty CPU table.
     */
    private long[] frameTimes;
    /**
     * Set by calculate to mark non-root frames whose entries have positive time or, under CPU
     * tracing, positive samples.
     */
    @Nullable
    public PooledBitMarker marker;
    private long[] frameSamples;
    /**
     * Per-entry arrays indexed by thread-frame entry; they start from the CPU table's nanosecond
     * time and entry count and are adjusted in place.
     */
    private long[] tfiTimes;
    /**
     * Scratch totals for correctParentChildTimes; calculate nulls them at the end, so that method
     * only works during calculate.
     */
    private long[] adjustedTimes;
    private long[] adjustedSamples;
    private long[] tfiSamples;
    @Nullable
    private final VisitTracker baseline;

    public TimeCorrector(@NotNull SnapshotData snapshot, @NotNull JeeRecordCollector settings, @Nullable VisitTracker baseline) {
        this.snapshot = snapshot;
        this.settings = settings;
        tfiIndex = this.snapshot.getCounterTable();
        this.baseline = baseline;
    }

    public void calculate() {
        CpuProfilingTable cpuTable = snapshot.getCpuProfilingTable();
        // With an empty CPU table every array stays null, so all getters return 0 and marker stays
        // null.
        if (!cpuTable.isNotEmpty()) return;
        int tfiCount = computeTreeSize();
        ThreadTable threads = snapshot.getThreadEntries();
        // Adding thread capacity plus 2000 leaves room for entries created after sizing, such as
        // the per-thread root entries set below.
        tfiCount += threads.capacity() + 2000;
        tfiSamples = new long[tfiCount];
        tfiTimes = new long[tfiCount];
        adjustedTimes = new long[tfiCount];
        adjustedSamples = new long[tfiCount];
        int objectCount = snapshot.getObjectCount();
        FrameTable frames = snapshot.getReferenceTable();
        marker = snapshot.createMarker();
        frameTimes = new long[objectCount];
        frameSamples = new long[objectCount];
        int n = cpuTable.size();
        for (int i = 0; i < n; i++) {
            // Table rows past the array length are skipped.
            if (i < tfiTimes.length) {
                tfiTimes[i] = cpuTable.getCpuTimeNs(i);
                tfiSamples[i] = cpuTable.getEntryCount(i);
            }
        }
        // Make each entry's time at least the sum of its children's times
        IntBuffer tfiIndices = sortTfisByFrame();
        // Runs before subtractChildTimes, so the amounts removed from ancestors already include
        // raised child time.
        correctParentChildTimes(tfiIndices, false);
        // Remove call stacks within excluded subtree
        subtractChildTimes(tfiIndices);
        // Correct parent-child times again for the baseline
        if (baseline != null) {
            // This pass always runs its body, whatever the system property, and never uses record
            // totals.
            correctParentChildTimes(tfiIndices, true);
        }
        // Give at least one sample to every entry with positive time
        boolean cpuTracing = snapshot.isCpuTracing();
        if (cpuTracing && !snapshot.hasAllocData()) {
            for (int i = 0; i < tfiCount; i++) {
                // Example: an entry with time 500 and 0 samples gets 1, or the CPU table's count
                // at the same index when a baseline exists and that count is larger.
                if (tfiSamples[i] == 0 && tfiTimes[i] > 0) {
                    long baseSamples = 0;
                    if (baseline != null) {
                        baseSamples = cpuTable.getEntryCount(i);
                    }
                    tfiSamples[i] = Math.max(baseSamples, 1);
                }
            }
        }
        // Set each thread's top-level entry to the sum of its root frames' times
        threads.forEachThread((threadId, thread) -> {
            if (!thread.hasTfiFlag()) return;

            long sum = 0;
            for (int frameIndex = frames.firstChildOf(0); frameIndex != -1; frameIndex = frames.nextSiblingOf(frameIndex)) {
                sum += getTimeOf(threadId, frameIndex);
            }
            // Created if missing, so every flagged thread ends with a root entry holding the sum
            // of getTimeOf over frame 0's direct children.
            int tfi = tfiIndex.lookupOrCreate(threadId, 0, true);
            tfiTimes[tfi] = sum;
        });
        // Accumulate per-entry times and samples into per-frame totals
        snapshot.getThreadFrameTable().forEachEntry((tfi, key) -> {
            int frameIndex = Keys.highInt(key);
            // Frames beyond the per-frame arrays, which are sized by object count, are ignored.
            if (frameIndex >= frameTimes.length) return;

            int threadId = Keys.lowInt(key);
            int cpuMarked = tfiIndex.lookupOrCreate(threadId, frameIndex, false);
            // Should never happen
            if (cpuMarked != tfi) {
                // A mismatch is logged and the entry skipped, so it adds nothing to frame totals.
                Log.error("TFI: " + tfi + " vs. " + cpuMarked + "; frame=" + frameIndex);
                return;
            }
            boolean marked = false;

            long myTime = tfiTimes[tfi];
            if (myTime > 0) {
                marked = true;
            }
            // Division happens per entry, so remainders are dropped: entries of 1,500,000 and
            // 2,400 for one frame add 1500 + 2 = 1502.
            frameTimes[frameIndex] += myTime / 1000L;
            // Without CPU tracing, frameSamples stays all zero.
            if (cpuTracing) {
                long mySamples = tfiSamples[tfi];
                if (mySamples > 0) {
                    marked = true;
                }
                frameSamples[frameIndex] += mySamples;
            }
            if (marked && frameIndex != 0) {
                marker.mark(frameIndex);
            }
        });
        // Release temporary collections
        adjustedSamples = null;
        // Because these are nulled, calling calculate again reallocates every array before use.
        adjustedTimes = null;
    }

    /**
     * Subtracts the times of the topmost marked frames from their ancestors and
     * clears the times of excluded frames.
     */
    private void subtractChildTimes(@NotNull IntBuffer tfiIndices) {
        // Starts from a copy of the baseline's excluded frames, or from a fresh marker without a
        // baseline; both markers are closed when the block exits.
        try (PooledBitMarker initial = baseline != null ? this.baseline.excluded.copy() : snapshot.createMarker()) {
            FrameTable frames = snapshot.getReferenceTable();
            // Mark reachable frames
            HeapUtils.markAllReachable(snapshot, initial);
            // Find top-most roots
            try (PooledBitMarker roots = initial.copy()) {
                // roots keeps only marked frames whose parent is unmarked, so each excluded
                // subtree is subtracted once, from its top frame.
                HeapUtils.removeNodesWithMarkedParent(frames, roots);

                boolean allocating = snapshot.isCpuAllocating();
                for (int i = 0; i < tfiIndices.size(); i++) {
                    int tfi = tfiIndices.get(i);
                    int frameIndex = snapshot.getObjectSize(tfi);
                    // Subtract together with positive self time or samples
                    if (roots.isMarked(frameIndex)) {
                        int threadId = snapshot.getObjectTag(tfi);
                        long selfTime = tfiTimes[tfi];
                        // Samples take part only when the snapshot is CPU allocating.
                        long selfSamples = allocating ? tfiSamples[tfi] : 0;
                        if (selfTime > 0 || selfSamples > 0) {
                            // The walk starts at the frame itself, zeroing its own entry, then
                            // reduces every ancestor entry on the same thread by the same amount.
                            // Frame 0 is left untouched. selfTime is read before the walk, so
                            // zeroing the entry does not shrink what ancestors lose.
                            for (int p = frameIndex; p != 0; p = frames.parentFrameOf(p)) {
                                int ptfi = tfiIndex.lookupOrCreate(threadId, p, false);
                                if (ptfi != -1) {
                                    tfiTimes[ptfi] -= selfTime;
                                    if (tfiTimes[ptfi] < 0) {
                                        // Reached when an ancestor held less than the amount
                                        // subtracted.
                                        Assertions.fail();
                                    }
                                    if (allocating) {
                                        tfiSamples[ptfi] -= selfSamples;
                                        if (tfiSamples[ptfi] < 0) {
                                            Assertions.fail();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Exclude from non-baseline
                    if (baseline != null && !baseline.allowed.isMarked(frameIndex) || initial.isMarked(frameIndex)) {
                        tfiTimes[tfi] = tfiSamples[tfi] = 0;
                    }
                }
            }
        }
    }

    /**
     * Walks entries in the given order. Each entry is raised to the child total accumulated for it
     * so far, then its value is added to its parent entry's total. An entry counts only children
     * handled before it, so the order decides which children contribute.
     */
    private void correctParentChildTimes(@NotNull IntBuffer reversedTree, boolean isBaseline) {
        RecordSet db = settings.records;
        // Record totals apply only on the non-baseline pass, and only when the settings hold
        // records.
        boolean sumChildren = !isBaseline && !db.isEmpty();
        // The body runs on the baseline pass, when yk.correct.times.in.ui is true (its default),
        // or when sumChildren is set.
        if (isBaseline || SystemProperties.getBoolean("yk.correct.times.in.ui", true) || sumChildren) {
            boolean allocating = snapshot.isCpuAllocating();
            long[] childTimes = adjustedTimes;
            // Reset on every pass because both passes share the same scratch arrays.
            Arrays.fill(childTimes, 0L);
            long[] childSamples = adjustedSamples;
            if (allocating) {
                Arrays.fill(childSamples, 0L);
            }
            int exceptions = 0;
            ThreadFrameTable tfiTable = snapshot.getThreadFrameTable();
            FrameTable frames = snapshot.getReferenceTable();
            // Raise each entry to at least the sum of its children
            for (int i = 0; i < reversedTree.size(); i++) {
                int tfi = reversedTree.get(i);
                long key = tfiTable.getKey(tfi);
                int threadId = Keys.lowInt(key);
                int frameIndex = Keys.highInt(key);
                long accTime = childTimes[tfi];
                long selfTime = tfiTimes[tfi];
                if (selfTime < accTime) {
                    selfTime = accTime;
                    tfiTimes[tfi] = selfTime;
                }
                if (allocating) {
                    long accSamples = childSamples[tfi];
                    long selfSamples = tfiSamples[tfi];
                    if (selfSamples < accSamples) {
                        selfSamples = accSamples;
                        tfiSamples[tfi] = selfSamples;
                    }
                }
                // Only child-index frames that the baseline, if any, cannot reach are compared
                // against record totals.
                if (sumChildren && CallFrame.isChildIndex(frameIndex) && (baseline == null || !baseline.isReachable(snapshot, frameIndex))) {
                    // Correct with children time
                    ArrayList<QueryKey> childItems = db.entriesFor(threadId, frameIndex);
                    if (childItems != null) {
                        // Find the sum of children
                        long childTotalMicros = 0;
                        for (QueryKey item : childItems) {
                            childTotalMicros += item.totalTime;
                        }
                        // Compare with own
                        long childNs = childTotalMicros * 1000L;
                        if (selfTime < childNs) {
                            selfTime = childNs;
                            tfiTimes[tfi] = selfTime;
                        }
                    }
                }
                if (frameIndex != 0) {
                    int parentFrameIndex = frames.parentFrameOf(frameIndex);
                    // Update parent
                    int ptfi = tfiIndex.lookupOrCreate(threadId, parentFrameIndex, false);
                    // Bad indices are logged and skipped; with exceptions starting at 0, eleven
                    // are logged and the twelfth ends the whole pass.
                    if (ptfi < 0 || ptfi >= childTimes.length || tfi >= tfiTimes.length) {
                        if (exceptions > 10) {
                            Log.error("correctParentChildTimes: giving up");
                            break;
                        }
                        exceptions++;
                        Log.error("correctParentChildTimes: parentTfi=" + ptfi + " tfi=" + tfi + " thread=" + threadId + " frame=" + frameIndex + " parentFrame=" + parentFrameIndex + " len1=" + childTimes.length + " len2=" + tfiTimes.length);
                        continue;
                    }
                    childTimes[ptfi] += tfiTimes[tfi];
                    if (allocating) {
                        childSamples[ptfi] += tfiSamples[tfi];
                    }
                }
            }
        }
    }

    @NotNull
    private IntBuffer sortTfisByFrame() {
        FrameTable frames = snapshot.getReferenceTable();
        // Position of each frame in the call tree traversal
        int[] treeIndices = new int[frames.frameCapacity()];
        new NodeTraversal(frames) {
            int myIndex;
            @Override
            public boolean shouldVisit(int nodeIndex) {
                // Returning true visits the whole tree; frames the traversal never reaches keep
                // position 0.
                treeIndices[nodeIndex] = myIndex++;
                return true;
            }
        }.traverseDepthFirst();

        ThreadFrameTable tfiTable = snapshot.getThreadFrameTable();
        IntBuffer tfis = collectIndices(tfiTable);
        ArrayUtils.sort(tfis.rawArray(), 0, tfis.size(), (a, b) -> {
            int frameA = Keys.highInt(tfiTable.getKey(a));
            int frameB = Keys.highInt(tfiTable.getKey(b));
            return MathUtils.compare(treeIndices[frameA], treeIndices[frameB]);
        });
        return tfis;
    }

    // Creates the missing parent entries and returns the number of entries
    private int computeTreeSize() {
        int max = -1;
        ThreadFrameTable tfiTable = snapshot.getThreadFrameTable();
        FrameTable frames = snapshot.getReferenceTable();
        IntBuffer queue = collectIndices(tfiTable);
        if (!snapshot.getCpuProfilingTable().isNotEmpty()) {
            for (int i = 0, len = queue.size(); i < len; i++) {
                max = Math.max(max, queue.get(i));
            }
            // Without CPU data no entries are created; an empty table gives 0.
            return max + 1;
        }
        while (!queue.isEmpty()) {
            IntBuffer newQueue = new IntBuffer();
            for (int i = 0, len = queue.size(); i < len; i++) {
                int tfi = queue.get(i);
                max = Math.max(max, tfi);
                long key = tfiTable.getKey(tfi);
                int frameIndex = Keys.highInt(key);
                if (frameIndex == 0) continue;

                int threadId = Keys.lowInt(key);
                int parentFrameIndex = frames.parentFrameOf(frameIndex);
                int ptfi = tfiIndex.lookupOrCreate(threadId, parentFrameIndex, false);
                if (ptfi != -1) continue;

                ptfi = tfiIndex.lookupOrCreate(threadId, parentFrameIndex, true);
                if (ptfi < 0) {
                    Assertions.fail();
                }
                newQueue.add(ptfi);
            }
            queue.clear();
            queue = newQueue;
        }
        // Created parents are queued and visited in a later round, so their indices count toward
        // max.
        return max + 1;
    }

    @NotNull
    private static IntBuffer collectIndices(@NotNull ThreadFrameTable tfiTable) {
        IntBuffer tfis = new IntBuffer();
        tfiTable.forEachEntry((tfi, __) -> tfis.add(tfi));
        return tfis;
    }

    /**
     * Returns 0 before calculate, for an empty CPU table, or past the array end.
     */
    public long getFrameSamples(int frameIndex) {
        if (frameSamples == null) return 0;

        if (frameIndex >= frameSamples.length) return 0;

        return frameSamples[frameIndex];
    }

    public long getFrameTime(int frameIndex) {
        if (frameTimes == null) return 0;

        if (frameIndex >= frameTimes.length) return 0;

        return frameTimes[frameIndex];
    }

    public long getTimeOf(int threadId, int frameIndex) {
        // Looks up without creating; the time returned is the adjusted value before division by
        // 1000.
        int tfi = tfiIndex.lookupOrCreate(threadId, frameIndex, false);
        return tfi == -1 || tfiTimes == null ? 0 : tfiTimes[tfi];
    }

    public long getSamplesOf(int threadId, int frameIndex) {
        // Same lookup as getTimeOf, read from the sample counts instead.
        int tfi = tfiIndex.lookupOrCreate(threadId, frameIndex, false);
        return tfi == -1 || tfiSamples == null ? 0 : tfiSamples[tfi];
    }

    @Nullable
    public VisitTracker getBaseline() {
        return baseline;
    }
}
