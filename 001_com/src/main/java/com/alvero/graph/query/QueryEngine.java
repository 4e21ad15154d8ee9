package com.alvero.graph.query;

import app.hash.IntList;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.graph.AbstractLongTable;
import com.alvero.graph.CallFrame;
import com.alvero.graph.CpuProfilingTable;
import com.alvero.graph.FrameIndex;
import com.alvero.graph.FrameTable;
import com.alvero.graph.HeapUtils;
import com.alvero.graph.JeeRecordCollector;
import com.alvero.graph.Keys;
import com.alvero.graph.SnapshotData;
import com.alvero.graph.ThreadFrameTable;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.VisitTracker;
import com.alvero.query.QueryKey;
import com.alvero.support.SystemProperties;
import com.alvero.util2.Checks;
import com.alvero.util2.log.Log;

import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Computes the CPU time and sample count of every (thread, frame) node and of every frame, mending
 * parents whose values are smaller than their children's, and marks the frames that have any.
 * The snapshot model's twin is probe.db.CallTreeTimes.
 */
public final class QueryEngine {

  @NotNull
  private final SnapshotData snapshot;

  @NotNull
  private final FrameIndex nodeIndex;

  @NotNull
  private final JeeRecordCollector config;

  // samples and times for every possible (thread, frame) pair
  private long[] treeSamples, treeTimes;

  // free scratch area
  private long[] scratchTimes, scratchSamples;

  /**
   * Indexed by frame and sized by getObjectCount. frameTimes holds microseconds and frameSamples
   * holds raw counts.
   */
  private long[] frameSamples, frameTimes;

  /**
   * The frames with time or samples; null until prepare has run on a snapshot with CPU records.
   */
  public @Nullable PooledBitMarker cpuSamples;

  /**
   * With a filter, nodes of frames outside its allowed set are zeroed and a second correction pass
   * runs.
   */
  @Nullable
  private final VisitTracker threadFilter;

  public QueryEngine(@NotNull SnapshotData snapshot, @NotNull JeeRecordCollector config, @Nullable VisitTracker filter) {
    this.snapshot = snapshot;
    this.config = config;
    nodeIndex = snapshot.getCounterTable();
    threadFilter = filter;
  }

  /**
   * Fills the per-node and per-frame arrays. Without CPU records nothing is allocated, so every
   * getter returns 0 and cpuSamples stays null.
   */
  public void prepare() {
    final CpuProfilingTable cpuProfile = snapshot.getCpuProfilingTable();
    if (!cpuProfile.isNotEmpty()) {
      return;
    }

    // countNodes must run before the arrays are sized. With CPU records it creates missing parent
    // nodes, and the arrays must cover their indices.
    final int nodeCount = countNodes();
    final int extraMargin = 2000;
    // Arrays also cover each thread's root node plus a margin, because lookups that create nodes
    // can add nodes after countNodes.
    final int maxNodeCount = nodeCount + (snapshot.getThreadEntries().size() + extraMargin);
    treeSamples = new long[maxNodeCount];
    treeTimes = new long[maxNodeCount];
    scratchTimes = new long[maxNodeCount];
    scratchSamples = new long[maxNodeCount];

    final int maxFrameIndex = snapshot.getObjectCount();
    final FrameTable frames = snapshot.getReferenceTable();
    final PooledBitMarker markedFrames = snapshot.createMarker();
    cpuSamples = markedFrames;
    frameTimes = new long[maxFrameIndex];
    frameSamples = new long[maxFrameIndex];

    int maxCpuRecordIndex = cpuProfile.size();
    for (int cpuRecord = 0; cpuRecord < maxCpuRecordIndex; cpuRecord++) {
      // Records beyond the array length are ignored rather than causing an index error.
      if (cpuRecord < treeTimes.length) {
        treeTimes[cpuRecord] = cpuProfile.getCpuTimeNs(cpuRecord);
        treeSamples[cpuRecord] = cpuProfile.getEntryCount(cpuRecord);
      }
    }

    // Children come before parents in this order, so child sums are complete when a parent is
    // reached.
    final int[] tfis = buildTfiOrder();
    // Parents are raised to at least their children's totals before nested times are subtracted,
    // so the subtraction cannot go negative.
    correctTimes(tfis, false);
    subtractChildTimes(tfis);
    if (threadFilter != null) {
      // A second pass with a filter fixes parents after zeroing filtered-out nodes.
      correctTimes(tfis, true);
    }
    final boolean hasSamples = snapshot.isCpuTracing();
    if (hasSamples && !snapshot.withSampleCounts) {
      for (int cpuRecord = 0; cpuRecord < maxNodeCount; cpuRecord++) {
        if (treeSamples[cpuRecord] == 0 && treeTimes[cpuRecord] > 0) {
          // Without a filter the count is 0, so the max below gives exactly one sample.
          final long sampleCount = threadFilter != null ? cpuProfile.getEntryCount(cpuRecord) : 0L;
          // If time is non-zero, we must have samples of non-zero count.
          treeSamples[cpuRecord] = Math.max(sampleCount, 1L);
        }
      }
    }

    // the root node of each thread gets the sum of its top-level frames
    snapshot.getThreadEntries().forEachEntry((thread, entry) -> {
      // Threads without the flag keep whatever root time the earlier passes left.
      if (!((ThreadRecord) entry).hasTfiFlag()) {
        return;
      }
      long sum = 0;
      // Frame 0 is the root; its direct children are summed per thread.
      for (int child = frames.firstChildOf(0); child != -1; child = frames.nextSiblingOf(child)) {
        sum += getTime(thread, child);
      }
      final int rootNode = nodeIndex.lookupOrCreate(thread, 0, true);
      // This replaces any value the correction passes gave the root with the plain sum of its
      // top-level frames, in nanoseconds.
      treeTimes[rootNode] = sum;
    });

    final ThreadFrameTable threadFrames = snapshot.getThreadFrameTable();
    threadFrames.forEachEntry((tfi, tfisRow) -> {
      // The row packs the thread in the low int and the frame in the high int.
      int frame = Keys.highInt(tfisRow);
      if (frame >= frameTimes.length) {
        return;
      }
      int thread = Keys.lowInt(tfisRow);
      int tfiOfThreadFrame = nodeIndex.lookupOrCreate(thread, frame, false);
      // A node whose index disagrees with the lookup is logged and adds nothing to its frame.
      if (tfiOfThreadFrame != tfi) {
        Log.warn("TFI: " + tfi + " vs. " + tfiOfThreadFrame + "; frame=" + frame);
        return;
      }
      boolean marked = false;
      long subtreeTime = treeTimes[tfi];
      if (subtreeTime > 0) {
        marked = true;
      }
      // Tree times are in nanoseconds; dividing by 1000 stores microseconds per frame, e.g.
      // 2,500,000 ns adds 2500.
      frameTimes[frame] += subtreeTime / 1000;
      if (hasSamples) {
        long subtreeSamples = treeSamples[tfi];
        if (subtreeSamples > 0) {
          marked = true;
        }
        frameSamples[frame] += subtreeSamples;
      }
      // Frame 0 is never marked, even with time.
      if (marked && frame != 0) {
        markedFrames.mark(frame);
      }
    });

    // the scratch arrays are only needed while correcting times
    scratchSamples = null;
    scratchTimes = null;
  }

  /**
   * Removes the time of nested frames from their ancestors so recursive or nested time is not
   * counted twice, then zeroes nodes outside the filter and the root set.
   */
  private void subtractChildTimes(@NotNull int[] values) {
    // Without a filter the set starts from a new marker. With a filter it starts from the filter's
    // excluded frames. It is closed with the try block.
    try (PooledBitMarker rootNodes = threadFilter != null ? threadFilter.excluded.copy() : snapshot.createMarker()) {
      final FrameTable frames = snapshot.getReferenceTable();
      final ThreadFrameTable methods = snapshot.getThreadFrameTable();

      HeapUtils.markAllReachable(snapshot, rootNodes);

      // Nested frames are worked on in a second marker, so rootNodes is still available for the
      // zeroing below.
      try (PooledBitMarker nestedFrames = rootNodes.copy()) {
        HeapUtils.removeNodesWithMarkedParent(frames, nestedFrames);
        // Samples follow isCpuAllocating here, as they do in correctTimes.
        final boolean hasSamples = snapshot.isCpuAllocating();

        for (int tfi : values) {
          final int frame = Keys.highInt(methods.getValue(tfi));
          if (nestedFrames.isMarkedSafe(frame)) {
            // remove the nested frame's time from all its ancestors in the same thread
            final int thread = Keys.lowInt(methods.getValue(tfi));
            final long time = treeTimes[tfi];
            final long sample = hasSamples ? treeSamples[tfi] : 0;
            if (time > 0 || sample > 0) {
              // The walk starts at the frame itself, so the node found for it is reduced too. If
              // that node is tfi, a nested 300 under a parent of 500 leaves 0 and 200.
              int node = frame;
              // Walks up the frame chain to the root, skipping ancestors that have no node in this
              // thread.
              while (node != 0) {
                final int nodeTfi = nodeIndex.lookupOrCreate(thread, node, false);
                if (nodeTfi != -1) {
                  treeTimes[nodeTfi] -= time;
                  Checks.requireNonNegative(treeTimes[nodeTfi]);
                  if (hasSamples) {
                    treeSamples[nodeTfi] -= sample;
                    Checks.requireNonNegative(treeSamples[nodeTfi]);
                  }
                }
                // Frame 0 ends the walk, so the root frame's node is never reduced.
                node = frames.parentFrameOf(node);
              }
            }
          }
          // Zeroing follows the ancestor subtraction, so the removed time was already taken from
          // ancestors.
          if (threadFilter != null && !threadFilter.allowed.isMarkedSafe(frame) || rootNodes.isMarkedSafe(frame)) {
            // && binds before ||, so frames in rootNodes are zeroed with or without a filter.
            treeTimes[tfi] = 0;
            treeSamples[tfi] = 0;
          }
        }
      }
    }
  }

  /**
   * Raises each node's time, and its samples when allocating, to at least the sum of its children,
   * walking tfis child-first. The extended pass ignores the property and skips the record check.
   */
  private void correctTimes(@NotNull int[] tfis, boolean extended) {
    final boolean checkEnabled = !extended && !config.records.isEmpty();

    // Without extended mode the correction can be turned off by the system property, unless the
    // record check is needed.
    if (!extended && !SystemProperties.getBoolean("yk.correct.times.in.ui", true) && !checkEnabled) {
      return;
    }
    final boolean hasSamples = snapshot.isCpuAllocating();

    final long[] times = scratchTimes;
    // Both passes share the scratch arrays, so they start from zero each time.
    Arrays.fill(times, 0);

    final long[] samples = scratchSamples;
    if (hasSamples) {
      Arrays.fill(samples, 0);
    }

    int errorCount = 0;
    final ThreadFrameTable threadFrames = snapshot.getThreadFrameTable();
    final FrameTable frames = snapshot.getReferenceTable();
    for (final int tfi : tfis) {
      final long tfisRow = threadFrames.getValue(tfi);

      final int thread = Keys.lowInt(tfisRow);
      final int frame = Keys.highInt(tfisRow);
      // times holds, per node, the sum of its children's times built up from earlier iterations in
      // child-first order.
      final long allChildrenNs = times[tfi];
      if (treeTimes[tfi] < allChildrenNs) {
        // inconsistency - parent time less than children time. Set parent time to children time
        treeTimes[tfi] = allChildrenNs;
      }

      if (hasSamples) {
        final long allChildrenSamples = samples[tfi];
        if (treeSamples[tfi] < allChildrenSamples) {
          // inconsistency - parent sample count less than children sample count. Set parent time to children sample count
          treeSamples[tfi] = allChildrenSamples;
        }
      }

      // The record check runs only for child-index frames the filter does not reach. Without a
      // filter it runs for every such frame.
      if (checkEnabled && CallFrame.isChildIndex(frame) && (threadFilter == null || !threadFilter.isReachable(snapshot, frame))) {
        final ArrayList<QueryKey> records = config.records.getRecords(thread, frame);
        if (records != null) {
          long childSum = 0;
          for (QueryKey record : records) {
            childSum += record.totalTime;
          }
          // scale the records' values to the unit of the tree times
          childSum *= 1000;
          // For example, records totalling 1500 raise the node to at least 1,500,000.
          if (treeTimes[tfi] < childSum) {
            // inconsistency - parent time less than children time. Set parent time to children time
            treeTimes[tfi] = childSum;
          }
        }
      }

      // Frame 0 has no parent, so root values are not passed further up.
      if (frame == 0) {
        continue;
      }
      final int parentFrame = frames.parentFrameOf(frame);
      final int parentTFI = nodeIndex.lookupOrCreate(thread, parentFrame, false);
      // Bad indices are logged and skipped; after more than ten, the pass stops and leaves the
      // remaining nodes uncorrected.
      if (parentTFI < 0 || parentTFI >= times.length || tfi >= treeTimes.length) {
        if (errorCount > 10) {
          Log.warn("correctParentChildTimes: giving up");
          return;
        }
        errorCount++;
        Log.warn("correctParentChildTimes: parentTfi=" + parentTFI + " tfi=" + tfi + " thread=" + thread + " frame=" + frame + " parentFrame=" + parentFrame + " len1=" + times.length + " len2=" + treeTimes.length);
        continue;
      }
      // The parent's slot is read later, when the parent comes up in tfis.
      times[parentTFI] += treeTimes[tfi];
      if (hasSamples) {
        samples[parentTFI] += treeSamples[tfi];
      }
    }
  }

  /**
   * Orders the (thread, frame) nodes so that every frame's nodes come after those of its
   * descendants: frames are numbered in post-order (children before their parent) and each
   * frame's nodes are placed in its slot range.
   */
  @NotNull
  private int[] buildTfiOrder() {
    final FrameTable frames = snapshot.getReferenceTable();
    final ThreadFrameTable calls = snapshot.getThreadFrameTable();
    final int[] countsByIndex = new int[frames.getRecordCount()];
    // A one-element array, so the lambda can update the running count.
    final int[] count = new int[1];
    calls.forEachEntry((index, threadFrames) -> {
      final int frame = Keys.highInt(threadFrames);
      countsByIndex[frame]++;
      count[0]++;
    });

    int[] res = new int[count[0]];
    // reset the counter to hand out the start offset of each frame
    count[0] = 0;
    try (PooledBitMarker visited = snapshot.createMarker()) {
      IntList stack = new IntList();
      // A depth-first walk from frame 0 without recursion. A frame with children is seen twice and
      // takes its offset on the second visit, after all its descendants.
      stack.add(0);
      while (!stack.isEmpty()) {
        int i = stack.size() - 1;
        int frame = stack.get(i);
        int firstChild = frames.firstChildOf(frame);
        if (firstChild == -1 || visited.isMarkedSafe(frame)) {
          // Replaces the count with the frame's start offset; the running total advances by that
          // count.
          int siblings = countsByIndex[frame];
          // Example: root 0 has one node, child 1 has two and child 2 has three. Frame 2 gets
          // offset 0, frame 1 gets 3, frame 0 gets 5, and res has 6 slots.
          countsByIndex[frame] = count[0];
          count[0] += siblings;
          stack.removeAt(i);
        } else {
          visited.mark(frame);
          for (int child = firstChild; child != -1; child = frames.nextSiblingOf(child)) {
            stack.add(child);
          }
        }
      }
    }

    calls.forEachEntry((original, threadFrames) -> {
      // The post-increment moves each frame's offset to its next free slot.
      res[countsByIndex[Keys.highInt(threadFrames)]++] = original;
    });
    return res;
  }

  /**
   * Returns one past the largest node index; with CPU records it first creates any missing parent
   * nodes so every chain reaches the root.
   */
  private int countNodes() {
    int max = -1;
    ThreadFrameTable calls = snapshot.getThreadFrameTable();
    FrameTable frames = snapshot.getReferenceTable();
    IntList values = collectTfis(calls);
    // Without CPU records no parent nodes are created, and the result is the largest existing
    // index plus one.
    if (!snapshot.getCpuProfilingTable().isNotEmpty()) {
      for (int i = 0, valuesSize = values.size(); i < valuesSize; i++) {
        max = Math.max(max, values.get(i));
      }
      return max + 1;
    }
    // create the missing parent nodes level by level until no new ones appear
    while (!values.isEmpty()) {
      IntList newValues = new IntList();
      for (int i = 0; i < values.size(); i++) {
        int tfi = values.get(i);
        max = Math.max(max, tfi);
        long value = calls.getValue(tfi);
        final int frame = Keys.highInt(value);
        if (frame != 0) {
          final int thread = Keys.lowInt(value);
          final int parentFrame = frames.parentFrameOf(frame);
          // Only missing parents are created and queued, which ends the loop once each chain
          // reaches frame 0.
          if (nodeIndex.lookupOrCreate(thread, parentFrame, false) == -1) {
            int node = nodeIndex.lookupOrCreate(thread, parentFrame, true);
            Checks.validIndex(node);
            newValues.add(node);
          }
        }
      }
      // New parents form the next level and are counted in max there, so the arrays cover them.
      values = newValues;
    }
    return max + 1;
  }

  @NotNull
  private static IntList collectTfis(@NotNull ThreadFrameTable calls) {
    final IntList res = new IntList();
    calls.forEachEntry((key, threadFrames) -> res.add(key));
    return res;
  }

  public long getFrameSamples(int frame) {
    // Before prepare has run, or when there are no records, arrays are null and 0 is returned.
    if (frameSamples == null || frame >= frameSamples.length) {
      return 0;
    }
    return frameSamples[frame];
  }

  public long getFrameTime(int frame) {
    if (frameTimes == null || frame >= frameTimes.length) {
      return 0;
    }
    return frameTimes[frame];
  }

  /**
   * Returns nanoseconds, while getFrameTime returns microseconds. Returns 0 when the node is
   * absent or prepare has not allocated the arrays.
   */
  public long getTime(int thread, int frame) {
    int index = nodeIndex.lookupOrCreate(thread, frame, false);
    if (index == -1 || treeTimes == null) {
      return 0;
    }
    return treeTimes[index];
  }

  public long getSamples(int thread, int frame) {
    int index = nodeIndex.lookupOrCreate(thread, frame, false);
    if (index == -1 || treeSamples == null) {
      return 0;
    }
    return treeSamples[index];
  }

  /**
   * The filter this engine was built with; null when it counts every frame.
   */
  @Nullable
  public VisitTracker getRootNode() {
    return threadFilter;
  }
}
