/*
 * Distributes a call tree's node times and sample counts over thread-frame entries, then sums them
 * per frame. compute fills per-entry arrays from the tree's node times and creates missing parent
 * entries. It raises each node to cover its children and removes time from selected subtrees or
 * from frames outside a baseline. Last, it adds each entry into per-frame totals and marks the
 * frames that received something. The getters only read these arrays, so they reflect the last
 * compute call; the total getters return 0 while the arrays are unset.
 */
package com.alvero.g.cputime;

import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.Baseline;
import com.alvero.snapshot.CallTree;
import com.alvero.snapshot.FrameSets;
import com.alvero.snapshot.FrameTree;
import com.alvero.snapshot.FrameTreeVisitor;
import com.alvero.snapshot.FrameUtils;
import com.alvero.snapshot.NodeTimes;
import com.alvero.snapshot.QueryStatsTable;
import com.alvero.snapshot.ThreadFrameIndex;
import com.alvero.snapshot.ThreadFrameKey;
import com.alvero.snapshot.ThreadFrameMap;
import com.alvero.snapshot.ThreadList;
import com.alvero.snapshot.ViewSettings;
import com.alvero.snapshot.frames.FrameSet;
import com.alvero.util2.ArrayUtils;
import com.alvero.util.ConfigKey;
import com.alvero.util.Ints;
import com.alvero.util2.log.Log;
import app.hash.IntList;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Calculates per-CPU node and per-frame time distribution within call tree
 */
public final class CallTreeTimes {
  @NotNull
  private final CallTree tree;

  @NotNull
  private final ThreadFrameIndex frameIndex;

  @NotNull
  private final ViewSettings settings;

  /**
   * Per-frame times
   */
  private long[] frameTimes;

  /**
   * Per-frame samples
   */
  private long[] frameSamples;

  /**
   * Per-node times
   */
  private long[] selfTimes;

  /**
   * Per-node samples
   */
  private long[] selfSamples;

  /**
   * Per-entry sums of child times and samples. correctParentChildTimes uses them as scratch during
   * compute, and compute sets them back to null at its end.
   */
  private long[] childTimes;
  private long[] childSamples;

  @Nullable
  private final Baseline baseline;

  /**
   * Frames other than the root frame 0 whose entry ended with a positive time or sample count in
   * some thread. Each compute call replaces this set with a new one.
   */
  @Nullable
  public FrameSet markedFrames;

  public CallTreeTimes(@NotNull final CallTree tree,
                       @NotNull final ViewSettings settings,
                       @Nullable final Baseline baseline) {
    this.tree = tree;
    this.settings = settings;
    this.frameIndex = tree.getFrameIndex();
    this.baseline = baseline;
  }

  /**
   * Order matters: parent entries are created before the arrays are sized, the selection
   * correction runs before subtractUnselected, and with a baseline a second correction runs on the
   * reduced values.
   */
  public void compute() {
    final NodeTimes nodeTimes = tree.getNodeTimes();

    // Without node times nothing is allocated, so the total getters keep returning 0.
    if (!nodeTimes.isAvailable()) return;

    final int maxNodeIndex;
    maxNodeIndex = getMaxNodeIndex();

    final ThreadList nodes = tree.getThreads();

    // This is one past the largest entry index, plus 2000 slots and one slot per thread. The spare
    // room holds entries created later in compute, such as the root entries that getIndex creates
    // for aggregate threads.
    final int length = maxNodeIndex
        + 2000
        + nodes.size();

    selfSamples = new long[length];
    selfTimes = new long[length];

    childTimes = new long[length];
    childSamples = new long[length];

    final FrameTree frames = tree.getFrameTree();
    markedFrames = tree.newFrameSet();

    frameTimes = new long[tree.getFrameCount()];
    frameSamples = new long[tree.getFrameCount()];

    final int n = nodeTimes.size();

    for (int k = 0; k < n; k++) {
      // Node time indexes past the sized arrays are dropped.
      if (k < selfTimes.length) {
        selfTimes[k] = nodeTimes.getTime(k);
        selfSamples[k] = nodeTimes.getSamples(k);
      }
    }

    final IntList nodeList = sortedNodes();

    correctParentChildTimes(nodeList, false);
    subtractUnselected(nodeList);

    if (baseline != null) {
      correctParentChildTimes(nodeList, true);
    }

    final boolean hasSamples = tree.hasSamples();

    // With sampling data, an entry that has time but no samples gets at least one sample, or the
    // recorded count when a baseline exists and that count is larger. For example, without a
    // baseline an entry with time 5000 and 0 samples ends with 1 sample.
    if (hasSamples && !tree.getProfilingInfo().isTracing()) {
      for (int tfi = 0; tfi < length; tfi++) {
        if (selfSamples[tfi] == 0 && selfTimes[tfi] > 0) {
          selfSamples[tfi] = Math.max(baseline == null ? 0 : nodeTimes.getSamples(tfi), 1);
        }
      }
    }

    // An aggregate thread's root entry gets the summed times of its top-level frames, the children
    // of frame 0. getIndex creates that entry if it is missing, and its sample count is not
    // touched.
    nodes.forEach((nodeIndex, node) -> {
      if (!node.isAggregate()) return;

      long time = 0;

      for (int frame = frames.getFirstChild(0); frame != -1; frame = frames.getNextSibling(frame)) {
        time += getTime(nodeIndex, frame);
      }

      final int tfi = frameIndex.getIndex(nodeIndex, 0, true);

      selfTimes[tfi] = time;
    });

    tree.getThreadFrames().forEach((nodeIndex, nodeData) -> {
      final int frame = ThreadFrameKey.getFrame(nodeData);

      if (frame >= frameTimes.length) return;

      final int thread = ThreadFrameKey.getThread(nodeData);
      final int tfi = frameIndex.getIndex(thread, frame, false);

      // Entries whose key does not map back to the same index are logged and skipped.
      if (tfi != nodeIndex) {
        Log.warn("TFI: " + nodeIndex + " vs. " + tfi + "; frame=" + frame);
        return;
      }

      boolean notEmpty = false;
      long time = selfTimes[nodeIndex];

      if (time > 0) {
        notEmpty = true;
      }

      // Each entry's time is divided by 1000 before summing, so remainders are lost per entry:
      // three entries of 999 add 0 to the frame total.
      frameTimes[frame] += time / 1000;

      if (hasSamples) {
        long samples = selfSamples[nodeIndex];

        if (samples > 0) {
          notEmpty = true;
        }

        frameSamples[frame] += samples;
      }

      if (notEmpty && frame != 0) {
        markedFrames.mark(frame);
      }
    });

    // The child arrays serve only correctParentChildTimes, so they are released once both passes
    // are done.
    childSamples = null;
    childTimes = null;
  }

  /**
   * Subtracts the times of marked subtrees from their parent frames,
   * then clears the times of nodes that are marked or not included in the baseline.
   */
  private void subtractUnselected(@NotNull final IntList nodeList) {
    // Without a baseline the selection starts empty, and FrameSets.markSelected then adds to it.
    try (FrameSet baseSet = baseline != null ? baseline.selectedFrames.copy() : tree.newFrameSet()) {
      final FrameTree frames = tree.getFrameTree();

      FrameSets.markSelected(tree, baseSet);

      try (FrameSet copy = baseSet.copy()) {
        // copy is the selection after FrameSets.markSubtrees has run on it. Ancestor subtraction
        // uses copy, while the zeroing below uses baseSet as it was before that call.
        FrameSets.markSubtrees(frames, copy);

        boolean selectedSamples = tree.hasSampleCounts();

        for (int k = 0; k < nodeList.size(); k++) {
          final int tfi = nodeList.getInt(k);

          int frame = tree.getFrame(tfi);
          if (copy.isMarked(frame)) {
            final int thread = tree.getThread(tfi);

            long time = selfTimes[tfi];
            long samples = selectedSamples ? selfSamples[tfi] : 0;

            if (time > 0 || samples > 0) {
              // The walk starts at the entry's own frame and climbs up to frame 0 without
              // including it. Each step reduces the same thread's entry for that frame by amounts
              // read before the walk, and each result is checked to be non-negative.
              for (int parentFrame = frame; parentFrame != 0; parentFrame = frames.getParent(parentFrame)) {
                final int parentTfi = frameIndex.getIndex(thread, parentFrame, false);

                if (parentTfi != -1) {
                  selfTimes[parentTfi] -= time;
                  Checks.checkNonNegative(selfTimes[parentTfi]);

                  if (selectedSamples) {
                    selfSamples[parentTfi] -= samples;
                    Checks.checkNonNegative(selfSamples[parentTfi]);
                  }
                }
              }
            }
          }

          // An entry is zeroed when a baseline exists that does not include its frame, or when its
          // frame is in the selection itself.
          if ((baseline != null && !baseline.includedFrames.isMarked(frame)) || baseSet.isMarked(frame)) {
            selfTimes[tfi] = 0;
            selfSamples[tfi] = 0;
          }
        }
      }
    }
  }

  /**
   * Raises the time of each node to at least the sum of its children's times
   * and accumulates the node times into their parent nodes
   *
   * @param baselinePass {@code true} for baseline pass
   *                     {@code false} for selection pass
   */
  private void correctParentChildTimes(@NotNull IntList nodeList, boolean baselinePass) {
    final QueryStatsTable treeSettings = settings.queryStats;

    boolean applySelectable = !baselinePass && !treeSettings.isEmpty();

    // With the config flag false and no query stats, the selection pass does nothing; the baseline
    // pass always runs.
    if (baselinePass || ConfigKey.getBoolean("yk.correct.times.in.ui", true) || applySelectable) {
      final boolean samples = tree.hasSampleCounts();

      final long[] childTime = childTimes;
      final long[] childSample = childSamples;

      // The scratch sums are cleared so the baseline pass does not build on what the selection
      // pass left. Sample sums are cleared only when the tree has sample counts.
      Arrays.fill(childTime, 0);

      if (samples) {
        Arrays.fill(childSample, 0);
      }

      int errorCount = 0;

      final ThreadFrameMap nodeData = tree.getThreadFrames();
      final FrameTree frames = tree.getFrameTree();

      // Each entry is first raised to the child sums added so far and then added into its parent.
      // A node's correction therefore sees only children that come before it in nodeList, so the
      // result depends on the order from sortedNodes.
      for (int k = 0; k < nodeList.size(); k++) {
        final int tfi = nodeList.getInt(k);

        long data = nodeData.getKey(tfi);

        final int thread = ThreadFrameKey.getThread(data);
        final int frame = ThreadFrameKey.getFrame(data);

        if (childTime[tfi] > selfTimes[tfi]) {
          // correcting incorrect value
          selfTimes[tfi] = childTime[tfi];
        }

        if (samples && childSample[tfi] > selfSamples[tfi]) {
          // correcting incorrect value
          selfSamples[tfi] = childSample[tfi];
        }

        // For class frames outside any baseline, the summed totalNanos of the frame's query stats,
        // multiplied by 1000, becomes a lower bound on the entry's time. A frame without stats is
        // left unchanged.
        if (applySelectable && FrameUtils.isClass(frame) && (baseline == null || !baseline.containsFrame(tree, frame))) {
          final ArrayList<QueryStat> queryStats = treeSettings.getStats(thread, frame);

          if (queryStats != null) {
            long selectableTime = 0;

            for (final QueryStat queryStat : queryStats) {
              selectableTime += queryStat.totalNanos;
            }

            selectableTime *= 1000;

            if (selfTimes[tfi] < selectableTime) {
              selfTimes[tfi] = selectableTime;
            }
          }
        }

        // Frame 0 is the root and has no parent to add into.
        if (frame == 0) continue;

        int parentFrame = frames.getParent(frame);
        int parentTfi = frameIndex.getIndex(thread, parentFrame, false);

        // An unusable parent index is logged and skipped. errorCount is checked before it is
        // increased, so eleven such entries are logged and the twelfth ends the pass, leaving
        // later entries uncorrected.
        if (parentTfi < 0
            || parentTfi >= childTime.length
            || tfi >= selfTimes.length) {
          if (errorCount > 10) {
            Log.warn("correctParentChildTimes: giving up");
            return;
          }

          errorCount++;
          Log.warn("correctParentChildTimes: parentTfi=" + parentTfi + " tfi=" + tfi + " thread=" + thread + " frame=" + frame + " parentFrame=" + parentFrame + " len1=" + childTime.length + " len2=" + selfTimes.length);

          continue;
        }

        childTime[parentTfi] += selfTimes[tfi];

        if (samples) {
          childSample[parentTfi] += selfSamples[tfi];
        }
      }
    }
  }

  @NotNull
  private IntList sortedNodes() {
    final FrameTree frames = tree.getFrameTree();

    final int[] index = new int[frames.size()];

    new FrameTreeVisitor(frames) {
      int counter;

      @Override
      public boolean visit(int frame) {
        index[frame] = counter++;
        return true;
      }
    }.run();

    final ThreadFrameMap nodeData = tree.getThreadFrames();
    final IntList nodeList = collectNodes(nodeData);

    ArrayUtils.sort(nodeList.elements(), 0, nodeList.size(), (o1, o2) -> {
      final int frame1 = ThreadFrameKey.getFrame(nodeData.getKey(o1));
      final int frame2 = ThreadFrameKey.getFrame(nodeData.getKey(o2));

      return Ints.compare(index[frame1], index[frame2]);
    });

    return nodeList;
  }

  /**
   * Returns one past the largest thread-frame index. When node times exist, it first creates every
   * missing parent entry, level by level, and counts the new indexes too. Each new entry's own
   * parent is checked in the next level, and the loop ends when a level creates nothing. An empty
   * map yields 0.
   */
  private int getMaxNodeIndex() {
    int nodeIndex = -1;

    final ThreadFrameMap nodeData = tree.getThreadFrames();
    final FrameTree frames = tree.getFrameTree();

    IntList nodeList = collectNodes(nodeData);

    if (!tree.getNodeTimes().isAvailable()) {
      for (int i = 0, size = nodeList.size(); i < size; i++) {
        nodeIndex = Math.max(nodeIndex, nodeList.getInt(i));
      }

      nodeIndex += 1;

      return nodeIndex;
    }

    // creates missing parent entries level by level until no new ones appear
    while (!nodeList.isEmpty()) {
      final IntList newList = new IntList();

      for (int k = 0; k < nodeList.size(); k++) {
        final int tfi = nodeList.getInt(k);

        nodeIndex = Math.max(nodeIndex, tfi);

        final long data = nodeData.getKey(tfi);
        final int frame = ThreadFrameKey.getFrame(data);

        if (frame == 0) continue;

        final int thread = ThreadFrameKey.getThread(data);
        final int parentFrame = frames.getParent(frame);

        final int parentTfi = frameIndex.getIndex(thread, parentFrame, false);

        if (parentTfi == -1) {
          int n = frameIndex.getIndex(thread, parentFrame, true);
          Checks.checkIndex(n);
          newList.add(n);
        }
      }

      final IntList oldList = nodeList;
      nodeList = newList;
      oldList.clear();
    }

    nodeIndex += 1;

    return nodeIndex;
  }

  @NotNull
  private static IntList collectNodes(@NotNull final ThreadFrameMap nodeData) {
    final IntList nodeList = new IntList();

    nodeData.forEach((nodeIndex, nodeDatum) -> nodeList.add(nodeIndex));

    return nodeList;
  }

  /**
   * The argument indexes the per-frame sample totals. The result is 0 before compute has filled
   * them or when the index is past the frame count.
   */
  public long getSampleTotal(int nodeIndex) {
    if (frameSamples == null) return 0;

    if (nodeIndex >= frameSamples.length) return 0;

    return frameSamples[nodeIndex];
  }

  /**
   * Per-frame time totals, already divided by 1000 per entry, with the same 0 cases as
   * getSampleTotal.
   */
  public long getTimeTotal(int nodeIndex) {
    if (frameTimes == null) return 0;

    if (nodeIndex >= frameTimes.length) return 0;

    return frameTimes[nodeIndex];
  }

  /**
   * Returns the entry's undivided time for the pair, or 0 when no entry exists for it.
   */
  public long getTime(int nodeIndex, int frameIndex) {
    int tfi = this.frameIndex.getIndex(nodeIndex, frameIndex, false);

    if (tfi == -1) {
      return 0;
    }

    return selfTimes[tfi];
  }

  public long getSampleCount(int nodeIndex, int frameIndex) {
    int tfi = this.frameIndex.getIndex(nodeIndex, frameIndex, false);

    if (tfi == -1) {
      return 0;
    }

    return selfSamples[tfi];
  }

  @Nullable
  public Baseline getBaseline() {
    return baseline;
  }
}
