/*
 * Computes CPU times and sample counts for every (thread, frame) node of a profile, then folds
 * them into per-frame totals. compute() must run before the getters are useful. It sizes the node
 * arrays after countNodes() has created missing parent nodes and copies the raw CPU records. It
 * then orders nodes with buildTfiOrder(), raises parents below their children with correctTimes(),
 * removes nested frames' time with subtractChildTimes() and sums each thread's root. The getters
 * read the arrays compute() fills and return 0 before it has run or for unknown nodes.
 */
package com.alvero.probe.db;

import app.hash.IntList;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.CpuProfilingTable;
import com.alvero.snapshot.FrameIndex;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.GraphWalker;
import com.alvero.snapshot.HeapPaths;
import com.alvero.snapshot.JeeRecordCollector;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ReachabilityTracker;
import com.alvero.snapshot.SampleBuckets;
import com.alvero.snapshot.ThreadFrameKeys;
import com.alvero.snapshot.ThreadFrameTable;
import com.alvero.snapshot.ThreadTable;
import com.alvero.marker.PooledMarker;
import com.alvero.support.PortHolder;
import com.alvero.support.SystemProperties;
import com.alvero.ag.log.Logger2;

import java.util.ArrayList;
import java.util.Arrays;

public final class CallTreeTimes {

  @NotNull
  private final ProfileData snapshot;

  @NotNull
  private final FrameIndex nodeIndex;

  @NotNull
  private final JeeRecordCollector config;

  // samples and times for every possible (thread, frame) pair
  private long[] treeSamples, treeTimes;

  // free scratch area
  private long[] scratchTimes, scratchSamples;

  /**
   * Per-frame totals over all threads, filled by compute(): each node's time is divided by 1000
   * before it is added, and samples are added unchanged.
   */
  private long[] frameSamples, frameTimes;

  /**
   * Frames other than the root frame 0 that got a non-zero time or sample count in some thread;
   * replaced by each compute() that finds CPU records.
   */
  public @Nullable2 PooledMarker markedFrames;

  /**
   * When set, compute() runs a second correction pass, and subtractChildTimes() takes its boundary
   * set as roots and zeroes nodes of frames outside its reachable set.
   */
  @Nullable2
  private final ReachabilityTracker threadFilter;

  /**
   * Only stores its inputs; no arrays exist until compute() runs.
   */
  public CallTreeTimes(@NotNull ProfileData snapshot, @NotNull JeeRecordCollector config, @Nullable2 ReachabilityTracker filter) {
    this.snapshot = snapshot;
    this.config = config;
    nodeIndex = this.snapshot.getNodeIndex();
    threadFilter = filter;
  }

  public void compute() {
    final CpuProfilingTable cpuProfile = snapshot.getCpuProfile();
    // Without CPU records the arrays and markedFrames are left as they are (null on a first call),
    // so the getters return 0.
    if (!cpuProfile.hasRecords()) {
      return;
    }

    // countNodes() creates the missing ancestor nodes first, so the returned bound covers them.
    final int nodeCount = countNodes();
    final ThreadTable threads = snapshot.getThreadTable();
    final int extraMargin = 2000;
    // The margin covers nodes created after counting, such as a thread root that the thread loop
    // below creates through lookup(thread, 0, true).
    final int maxNodeCount = nodeCount + (threads.size() + extraMargin);
    treeSamples = new long[maxNodeCount];
    treeTimes = new long[maxNodeCount];
    scratchTimes = new long[maxNodeCount];
    scratchSamples = new long[maxNodeCount];

    final int maxFrameIndex = snapshot.getMethodCount();
    final FrameTable frames = snapshot.getFrameTable();
    markedFrames = snapshot.createSummary();
    frameTimes = new long[maxFrameIndex];
    frameSamples = new long[maxFrameIndex];

    int maxCpuRecordIndex = cpuProfile.size();
    for (int cpuRecord = 0; cpuRecord < maxCpuRecordIndex; cpuRecord++) {
      // The record index is used directly as the node index; records past the array size are
      // dropped.
      if (cpuRecord < treeTimes.length) {
        treeTimes[cpuRecord] = cpuProfile.getCpuTimeNs(cpuRecord);
        treeSamples[cpuRecord] = cpuProfile.getEntryCount(cpuRecord);
      }
    }

    // Node indexes come grouped by frame; correctTimes() needs each node's children to come before
    // it, because it adds a child into the parent's scratch slot only when it reaches the child.
    final int[] tfis = buildTfiOrder();
    // First pass, before nested time is removed: parents are raised to their children's sums and
    // to the collector table's sums.
    correctTimes(tfis, false);
    subtractChildTimes(tfis);
    // The extended pass repeats the parent repair after subtraction and filtering, without the
    // table check.
    if (threadFilter != null) {
      correctTimes(tfis, true);
    }
    final boolean hasSamples = snapshot.isCpuTracing();
    // With traced but not sampled data, a node that has time but no samples gets at least 1: the
    // profile's entry count when a filter is set, otherwise 1.
    if (hasSamples && !snapshot.isCpuSampling()) {
      for (int cpuRecord = 0; cpuRecord < maxNodeCount; cpuRecord++) {
        if (treeSamples[cpuRecord] == 0 && treeTimes[cpuRecord] > 0) {
          final long sampleCount = threadFilter != null ? cpuProfile.getEntryCount(cpuRecord) : 0L;
          // If time is non-zero, we must have samples of non-zero count.
          treeSamples[cpuRecord] = Math.max(sampleCount, 1L);
        }
      }
    }

    // the root node of each thread gets the sum of its top-level frames
    threads.forEach((thread, entry) -> {
      if (!entry.hasTfi()) {
        return;
      }
      long sum = 0;
      for (int child = frames.firstChildFrame(0); child != -1; child = frames.nextSiblingFrame(child)) {
        sum += getTime(thread, child);
      }
      // The root node is created if absent and overwritten with the sum, e.g. top-level times 3000
      // and 4500 give 7500.
      final int rootNode = nodeIndex.lookup(thread, 0, true);
      treeTimes[rootNode] = sum;
    });

    snapshot.getThreadFrameTable().forEachValue((tfi, tfisRow) -> {
      int frame = ThreadFrameKeys.unpackHigh(tfisRow);
      // Frames at or above the method count have no slot in the per-frame arrays and are skipped.
      if (frame >= frameTimes.length) {
        return;
      }
      int thread = ThreadFrameKeys.unpackLow(tfisRow);
      int tfiOfThreadFrame = nodeIndex.lookup(thread, frame, false);
      // A row whose lookup does not return its own index is logged and left out of the totals.
      if (tfiOfThreadFrame != tfi) {
        Logger2.warn("TFI: " + tfi + " vs. " + tfiOfThreadFrame + "; frame=" + frame);
        return;
      }
      boolean marked = false;
      long subtreeTime = treeTimes[tfi];
      if (subtreeTime > 0) {
        marked = true;
      }
      // Each node's time is divided before summing, e.g. 2,500,000 adds 2500, and a node under
      // 1000 adds nothing.
      frameTimes[frame] += subtreeTime / 1000;
      if (hasSamples) {
        long subtreeSamples = treeSamples[tfi];
        if (subtreeSamples > 0) {
          marked = true;
        }
        frameSamples[frame] += subtreeSamples;
      }
      if (marked && frame != 0) {
        markedFrames.mark(frame);
      }
    });

    // the scratch arrays are only needed while correcting times
    scratchSamples = null;
    scratchTimes = null;

  }

  /**
   * Walks nodes in the given order. A node of a nested frame has its time, and its samples when
   * sampling, removed from itself and each ancestor node below frame 0 in the same thread. Nodes
   * of root frames, and of frames outside the filter's reachable set, are then zeroed.
   */
  private void subtractChildTimes(@NotNull int[] values) {
    // Roots are the filter's boundary set or, without a filter, a fresh summary marker; both
    // markers are closed by the try blocks.
    try (PooledMarker rootNodes = threadFilter != null ? threadFilter.boundarySet.copy() : snapshot.createSummary()) {
      final FrameTable frames = snapshot.getFrameTable();
      final ThreadFrameTable methods = snapshot.getThreadFrameTable();

      HeapPaths.markDescendants(snapshot, rootNodes);

      // nestedFrames starts as a copy and is narrowed by pruneNested, while rootNodes keeps the
      // full set for the zeroing below.
      try (PooledMarker nestedFrames = rootNodes.copy()) {
        HeapPaths.pruneNested(frames, nestedFrames);
        final boolean hasSamples = snapshot.isCpuSampling();

        for (int tfi : values) {
          final int frame = ThreadFrameKeys.unpackHigh(methods.getValue(tfi));
          if (nestedFrames.isSet(frame)) {
            // remove the nested frame's time from all its ancestors in the same thread
            final int thread = ThreadFrameKeys.unpackLow(methods.getValue(tfi));
            final long time = treeTimes[tfi];
            final long sample = hasSamples ? treeSamples[tfi] : 0;
            if (time > 0 || sample > 0) {
              // The walk starts at the frame itself, so the node's own value drops to 0, e.g. a
              // nested node of 500 under parents of 800 and 2000 leaves 0, 300 and 1500.
              int node = frame;
              while (node != 0) {
                final int nodeTfi = nodeIndex.lookup(thread, node, false);
                // Ancestors with no node in this thread are passed over, but the walk still goes
                // on to their parents.
                if (nodeTfi != -1) {
                  treeTimes[nodeTfi] -= time;
                  Preconditions2.requireNonNegative(treeTimes[nodeTfi]);
                  if (hasSamples) {
                    treeSamples[nodeTfi] -= sample;
                    Preconditions2.requireNonNegative(treeSamples[nodeTfi]);
                  }
                }
                node = frames.parentFrame(node);
              }
            }
          }
          // && binds tighter than ||, so root frames are zeroed with or without a filter; samples
          // are zeroed even when not sampling.
          if (threadFilter != null && !threadFilter.reachableSet.isSet(frame) || rootNodes.isSet(frame)) {
            treeTimes[tfi] = 0;
            treeSamples[tfi] = 0;
          }
        }
      }
    }
  }

  /**
   * Raises each node's time, and its samples when sampling, to at least the sum of its children's
   * values, which are collected in the scratch arrays as nodes are visited. In the first pass it
   * also raises nodes to the collector table's sums. Needs the scratch arrays, which compute()
   * releases at its end.
   */
  private void correctTimes(@NotNull int[] tfis, boolean extended) {
    final SampleBuckets table = config.jeeTable;
    final boolean checkEnabled = !extended && !table.isEmpty();

    // The first pass is skipped when the yk.correct.times.in.ui system property (default true) is
    // false and the table is empty; the extended pass always runs.
    if (!extended && !SystemProperties.getBoolean("yk.correct.times.in.ui", true) && !checkEnabled) {
      return;
    }
    final boolean hasSamples = snapshot.isCpuSampling();

    final long[] times = scratchTimes;
    Arrays.fill(times, 0);

    final long[] samples = scratchSamples;
    if (hasSamples) {
      Arrays.fill(samples, 0);
    }

    int errorCount = 0;
    final ThreadFrameTable threadFrames = snapshot.getThreadFrameTable();
    final FrameTable frames = snapshot.getFrameTable();
    for (final int tfi : tfis) {
      final long tfis_row = threadFrames.getValue(tfi);

      final int thread = ThreadFrameKeys.unpackLow(tfis_row);
      final int frame = ThreadFrameKeys.unpackHigh(tfis_row);
      final long allChildrenNs = times[tfi];
      // times[tfi] holds the sum of the children visited so far, which is complete only if all of
      // them came earlier in tfis.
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

      // The table check skips the root frame and, with a filter, frames the filter reports as
      // reachable.
      if (checkEnabled && CallFrame.isNonRootIndex(frame) && (threadFilter == null || !threadFilter.isReachable(snapshot, frame))) {
        final ArrayList values = table.getRecords(thread, frame);
        if (values != null) {
          long childSum = 0;
          for (ProbeNode value : (ArrayList<ProbeNode>) values) {
            childSum += value.sumValue;
          }
          // scale the table's values to the unit of the tree times
          childSum *= 1000;
          // e.g. record sums of 3 and 4 give 7000, raising a node of 5000 to 7000.
          if (treeTimes[tfi] < childSum) {
            // inconsistency - parent time less than children time. Set parent time to children time
            treeTimes[tfi] = childSum;
          }
        }
      }

      if (frame == 0) {
        continue;
      }
      final int parentFrame = frames.parentFrame(frame);
      final int parentTFI = nodeIndex.lookup(thread, parentFrame, false);
      // Bad parent lookups are logged and skipped; after 11 warnings the next one ends the pass,
      // leaving later nodes uncorrected.
      if (parentTFI < 0 || parentTFI >= times.length || tfi >= treeTimes.length) {
        if (errorCount > 10) {
          Logger2.warn("correctParentChildTimes: giving up");
          return;
        }
        errorCount++;
        Logger2.warn("correctParentChildTimes: parentTfi=" + parentTFI + " tfi=" + tfi + " thread=" + thread + " frame=" + frame + " parentFrame=" + parentFrame + " len1=" + times.length + " len2=" + treeTimes.length);
        continue;
      }
      // The child's already corrected value goes into the parent's scratch slot, where it is read
      // when the parent is reached.
      times[parentTFI] += treeTimes[tfi];
      if (hasSamples) {
        samples[parentTFI] += treeSamples[tfi];
      }
    }
  }

  @NotNull
  private int[] buildTfiOrder() {
    final FrameTable frames = snapshot.getFrameTable();
    final ThreadFrameTable calls = snapshot.getThreadFrameTable();
    final int[] countsByIndex = new int[frames.size()];
    final PortHolder count = new PortHolder();
    calls.forEachValue((index, threadFrames) -> {
      final int frame = ThreadFrameKeys.unpackHigh(threadFrames);
      countsByIndex[frame]++;
      count.increment();
    });

    int[] res = new int[count.get()];
    // reset the counter to hand out the start offset of each frame
    count.set(0);
    GraphWalker walker = new GraphWalker(frames) {
      @Override
      public void visit(int frame) {
        int siblings = countsByIndex[frame];
        countsByIndex[frame] = count.get();
        count.add(siblings);
      }
    };

    walker.walkDependencies(snapshot);

    calls.forEachValue((original, threadFrames) -> {
      res[countsByIndex[ThreadFrameKeys.unpackHigh(threadFrames)]++] = original;
    });
    return res;
  }

  /**
   * Returns one more than the largest node index. Before that, it creates the node of each missing
   * parent frame in the same thread, level by level, so later lookups with creation disabled find
   * every ancestor.
   */
  private int countNodes() {
    int max = -1;
    ThreadFrameTable calls = snapshot.getThreadFrameTable();
    FrameTable methods = snapshot.getFrameTable();
    IntList values = collectTfis(calls);
    // Without CPU records no nodes are created and only the largest existing index counts.
    if (!snapshot.getCpuProfile().hasRecords()) {
      for (int i = 0, valuesSize = values.size(); i < valuesSize; i++) {
        int tfi = values.get(i);
        max = Math.max(max, tfi);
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
        final int frame = ThreadFrameKeys.unpackHigh(value);
        if (frame != 0) {
          final int thread = ThreadFrameKeys.unpackLow(value);
          final int parentFrame = methods.parentFrame(frame);
          // A parent shared by several children is created once, because later lookups in the same
          // round already find it.
          if (nodeIndex.lookup(thread, parentFrame, false) == -1) {
            int node = nodeIndex.lookup(thread, parentFrame, true);
            Preconditions2.requireValidIndex(node);
            newValues.add(node);
          }
        }
      }
      final IntList oldValues = values;
      values = newValues;
      oldValues.clear();
    }
    return max + 1;
  }

  @NotNull
  private static IntList collectTfis(@NotNull ThreadFrameTable calls) {
    final IntList res = new IntList();
    calls.forEachValue((key, threadFrames) -> {
      res.add(key);
    });
    return res;
  }

  /**
   * 0 before compute() has filled the arrays, or for frames past their end.
   */
  public long getFrameSamples(int frame) {
    if (frameSamples == null) {
      return 0;
    }
    if (frame >= frameSamples.length) {
      return 0;
    }
    return frameSamples[frame];
  }

  public long getFrameTime(int frame) {
    if (frameTimes == null) {
      return 0;
    }
    if (frame >= frameTimes.length) {
      return 0;
    }
    return frameTimes[frame];
  }

  public long getTime(int frame) {
    return getFrameTime(frame);
  }

  /**
   * Raw node time in the unit of the CPU records, not divided by 1000; 0 for a missing node or
   * before compute().
   */
  public long getTime(int thread, int frame) {
    int index = nodeIndex.lookup(thread, frame, false);
    if (index == -1 || treeTimes == null) {
      return 0;
    }
    return treeTimes[index];
  }

  /** The thread's time at the frame's node (frame 0: the thread's total); the timeline's name. */
  public long updateSnapshot(int thread, int frame) {
    return getTime(thread, frame);
  }

  public long getSamples(int thread, int frame) {
    int index = nodeIndex.lookup(thread, frame, false);
    if (index == -1 || treeSamples == null) {
      return 0;
    }
    return treeSamples[index];
  }

  @Nullable2
  public ReachabilityTracker getThreadFilter() {
    return threadFilter;
  }

  @Nullable2
  public ReachabilityTracker getFilter() { return getThreadFilter(); }
}
