/*
 * Builds and serves a reverse call tree of sample values for a filtered set of samples, with one
 * root per allocating method and line and caller frames nested below it. The constructor registers
 * a name column and one value column per metric, then calls setFilterSet, which runs rebuildTree
 * at once. rebuildTree keeps the samples with any non-zero metric, groups them by leaf frame and
 * adds their values along the caller path. The tree accessors wrap the rows in AllocationEntry
 * objects for the table. markNodesUnder walks the same paths again to find the samples under a
 * chosen row, so it depends on the state rebuildTree left behind.
 */
package com.alvero.ak.alloc;

import com.alvero.core.snapshot.BitMarkers;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.di.AppComponent2;
import com.alvero.graph.ByteUtils;
import com.alvero.graph.Database;
import com.alvero.graph.FrameTable;
import com.alvero.graph.HeapUtils;
import com.alvero.graph.Method;
import com.alvero.graph.Metric;
import com.alvero.ak.table.Column;
import com.alvero.util.collections.RowMap;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.ReachabilityUtils;
import com.alvero.ui.RowAdapter;
import com.alvero.ui.TraceMode;
import com.alvero.util2.Checks;

import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses supply getValue, which is first called inside the constructor through setFilterSet,
 * before any subclass fields are assigned.
 */
abstract class AbstractCallTree extends TreeBase {
  @NotNull
  private final AppComponent2 session;
  @NotNull
  private final Database dataSource;

  /**
   * Current sample filter; each call to setFilterSet replaces it and rebuilds the tree.
   */
  private PooledBitMarker filter;

  /**
   * Root rows keyed by packed method ordinal and line; replaced on each rebuild, and children hang
   * off these roots.
   */
  private RowMap<PlainRow> nodesByKey;

  /**
   * Sum of the root totals per metric, refilled by getRootEntries and read by SnapshotColumn for
   * the column total.
   */
  private final long[] totals;

  /**
   * Samples with a non-zero value and no marked parent, kept between rebuilds so markNodesUnder
   * can walk the same samples.
   */
  private PooledBitMarker markedNodes;

  private final Metric[] snapshots;

  public AbstractCallTree(
      @NotNull AppComponent2 session, @NotNull Database dataSource, PooledBitMarker filters,
      @NotNull final Metric[] metrics, boolean markCallers, @NotNull MeasureKind measureKind) {
    // The prefetch helper is created only when caller marking is requested; otherwise the base
    // class gets null.
    super(markCallers ? new SnapshotPrefetch(metrics) : null);
    if (session == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (dataSource == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (metrics == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    if (measureKind == null) {
      throw new IllegalArgumentException("Parameter 6 must not be null");
    }
    Checks.checkNoNulls(metrics);
    this.session = session;
    this.dataSource = dataSource;
    totals = new long[metrics.length];
    snapshots = metrics;
    var traceMode = TraceMode.of(measureKind);
    // The name column is registered first, so the metric columns follow it in the same order as
    // the metrics array.
    register(new Column<>(
        "Reverse Call Tree",
        new NameColumn(dataSource),
        new CallTreeSource(session, dataSource, CallTreeSource.Mode.BACK_CALL, traceMode)));
    for (var i = 0; i < metrics.length; i++) {
      final var metric = metrics[i];
      final var index = i;
      // The loop index is passed on so each column reads its own slot in the per-row totals array.
      register(new Column<>(metric, new MetricComparator(index), new SnapshotColumn(metric, index, traceMode)));
    }
    bindObserver(getObservers().getColumn(1));
    // Builds the tree during construction, so getValue must already work at this point.
    setFilterSet(filters);
  }

  private boolean isMarkCallersEnabled() {
    return session.getFilterManager().getOptions().markCallers;
  }

  void setFilterSet(@NotNull PooledBitMarker filters) {

    if (filters == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // An empty filter is rejected before the old tree is thrown away.
    filters.assertNotEmpty();
    filter = filters;
    rebuildTree();
  }

  void rebuildTree() {
    nodesByKey = new RowMap<>();
    final var data = dataSource.getState();
    FrameTable markers = data.getMarkers();

    // Scratch buffer reused for every sample, holding that sample's metric values while they are
    // added to each row on its path.
    final var currentEntryValues = new long[snapshots.length];
    // While mark-callers is off the source marker is null, and findOutermostNode walks without a
    // source filter.
    try (PooledBitMarker reader = data.getReader();
        PooledBitMarker srcFilter = isMarkCallersEnabled() ? data.getSources().createMarker() : null) {
      // First pass: a sample is kept if at least one metric is non-zero, so with metrics giving 3
      // and 0 it is marked, while 0 and 0 drops it.
      for (var iterator = filter.iterator(); iterator.next();) {
        final var node = iterator.current();

        for (var snapshot : snapshots) {
          if (getValue(snapshot, node) != 0) {
            reader.mark(node);
            break;
          }
        }
      }
      // The previous marker is released before the new copy replaces it, so only one copy is held
      // at a time.
      BitMarkers.releaseIfNotNull(markedNodes);
      markedNodes = reader.copy();
      // After this, markedNodes lacks any sample whose parent is also marked, while reader still
      // holds them all.
      HeapUtils.removeNodesWithMarkedParent(markers, markedNodes);

      for (var iter = reader.iterator(); iter.next();) {
        final var sample = iter.current();
        var currentSample = markers.buildPath(sample);
        final var frameIndex = data.effectiveFrame(sample);

        final var leafMethod = data.getMethod(frameIndex);
        var lineNumber = currentSample.get(frameIndex);
        // Method ordinal and line number together form the key, so two lines of the same method
        // give two separate roots.
        long key = ByteUtils.pack(leafMethod.getOrdinal(), lineNumber);
        var leaf = nodesByKey.get(key);
        if (leaf == null) {
          // A new root takes the current map size as its index, so roots are numbered 0, 1, 2 in
          // the order they are first seen.
          leaf = new PlainRow(leafMethod, lineNumber, new long[snapshots.length], null, nodesByKey.size());
          nodesByKey.put(key, leaf);
        }
        // A sample that was dropped from markedNodes only flags the root as shared. Its values
        // are not added, so they are not counted twice under a parent that is also marked.
        if (!markedNodes.isMarked(sample)) {
          leaf.shared = true;
          continue;
        }
        var current = leaf;
        for (var i = 0; i < snapshots.length; i++) {
          currentEntryValues[i] = getValue(snapshots[i], sample);
        }
        for (var i = 0; i < snapshots.length; i++) {
          current.totals[i] += currentEntryValues[i];
        }
        // Walks outward one frame at a time until findOutermostNode returns 0; each step goes down
        // one level of the reverse tree.
        for (var top = ReachabilityUtils.findOutermostNode(frameIndex, srcFilter, markers); top != 0;) {
          ArrayList<PlainRow> children = current.ensureChildren();

          lineNumber = currentSample.get(top);
          final var method = data.findMethod(top);
          PlainRow node = null;
          // Linear search over the children, matching method identity and line; a new child is
          // appended only when none matches.
          for (var child : children) {
            if (child.method == method && child.line == lineNumber) {
              node = child;
              break;
            }
          }
          if (node == null) {
            // New child rows point at the leaf root and share its index, which is what getRoot and
            // markNodesUnder rely on.
            node = new PlainRow(data.getMethod(top), lineNumber, new long[snapshots.length], leaf, leaf.index);
            children.add(node);
            node.parent = current;
          }
          for (var i = 0; i < snapshots.length; i++) {
            node.totals[i] += currentEntryValues[i];
          }
          current = node;
          top = ReachabilityUtils.findOutermostNode(top, srcFilter, markers);
        }
      }
    }
  }

  protected abstract long getValue(Metric snapshot, int index);

  /**
   * Marks in target each kept sample whose path ends at node, replaying the walk of rebuildTree
   * over existing rows only; it must run against the same state the tree was built from.
   */
  void markNodesUnder(@NotNull PlainRow node, @NotNull PooledBitMarker target) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (target == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    final var data = dataSource.getState();
    final var markers = data.getMarkers();
    PooledBitMarker srcFilter = isMarkCallersEnabled() ? data.getSources().createMarker() : null;

    for (var iter = markedNodes.iterator(); iter.next();) {
      final var sample = iter.current();
      var currentSample = markers.buildPath(sample);
      final var frameIndex = data.effectiveFrame(sample);

      final var method = data.getMethod(frameIndex);
      var lineNumber = currentSample.get(frameIndex);
      long key = ByteUtils.pack(method.getOrdinal(), lineNumber);
      var matchingNode = nodesByKey.get(key);
      // Skips at once any sample rooted under another leaf key.
      if (matchingNode != node.getRoot()) {
        continue;
      }
      // When the chosen row is itself a root, every sample with that key belongs to it and no walk
      // is needed.
      if (matchingNode == node) {
        target.mark(sample);
        continue;
      }
      var current = matchingNode;
      for (var top = ReachabilityUtils.findOutermostNode(frameIndex, srcFilter, markers); top != 0;) {
        final var children = current.ensureChildren();

        lineNumber = currentSample.get(top);
        final var foundMethod = data.findMethod(top);
        PlainRow child = null;
        for (var candidate : children) {
          if (candidate.method == foundMethod && candidate.line == lineNumber) {
            child = candidate;
            break;
          }
        }
        // A frame with no matching row means this sample's path leaves the tree before it reaches
        // node.
        if (child == null) {
          break;
        }
        if (child == node) {
          target.mark(sample);
          break;
        }
        current = child;
        top = ReachabilityUtils.findOutermostNode(top, srcFilter, markers);
      }
    }
    // This marker is not opened in a try block, so it is released here by hand.
    BitMarkers.releaseIfNotNull(srcFilter);
  }

  @NotNull
  protected AllocationEntry[] getRootEntries() {
    final var roots = new AllocationEntry[nodesByKey.size()];
    // Totals are cleared and summed again on each call, so two roots with totals 5 and 7 give a
    // total of 12 rather than adding onto an older sum.
    Arrays.fill(totals, 0);
    var index = 0;
    for (Object each : nodesByKey.values()) {
      PlainRow eachRoot = (PlainRow) each;
      roots[index++] = (new AllocationEntry(eachRoot));
      for (var i = 0; i < totals.length; i++) {
        totals[i] += eachRoot.totals[i];
      }
    }

    if (roots == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return roots;
  }

  @NotNull
  protected AllocationEntry[] getChildEntries(@NotNull AllocationEntry parent) {
    if (parent == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    var parentNode = (PlainRow) parent.item;
    final var children = parentNode.getChildren();
    // Rows without children share the single AllocationEntry.EMPTY array.
    if (children == null || children.isEmpty()) {
      final var emptyArray = AllocationEntry.EMPTY;
      if (emptyArray != null) {
        return emptyArray;
      }
    } else {
      var entries = new AllocationEntry[children.size()];
      for (var i = 0; i < entries.length; i++) {
        entries[i] = new AllocationEntry(children.get(i));
      }
      if (entries != null) {
        return entries;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  @NotNull
  public Object getCallerChain(@NotNull AllocationEntry entry) {
    if (entry == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    var item = entry.item;
    if (item instanceof PlainRow) {
      var callerChain = new ArrayList<Method>();
      var leaf = (PlainRow) item;
      // Collects the methods from the selected row up through its parent links, the selected row
      // first.
      for (var node = leaf; node != null; node = node.parent) {
        callerChain.add(node.method);
      }
      if (callerChain != null) {
        return callerChain;
      }
    } else {
      // Entries that do not wrap a PlainRow fall back to the base class lookup.
      var parent = super.getParentOf(entry);
      if (parent != null) {
        return parent;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  @Override
  @NotNull
  public Object getParentOf(@NotNull Object node) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The parent of a node is reported as its caller chain rather than as a single row.
    final var parentOf = getCallerChain((AllocationEntry) node);
    if (parentOf == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return parentOf;
  }

  @Override
  @NotNull
  protected Object[] getChildrenOf(@NotNull Object parent) {
    if (parent == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final var childrenOf = getChildEntries((AllocationEntry) parent);
    if (childrenOf == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return childrenOf;
  }

  @Override
  @NotNull
  protected Object[] getRoots() {
    final var roots = getRootEntries();
    if (roots == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return roots;
  }

  private final class SnapshotColumn extends RowAdapter {
    @NotNull
    private final Metric metric;
    private final int metricIndex;

    public SnapshotColumn(
        @NotNull Metric metric, int metric_, @NotNull TraceMode traceMode) {
      super(metric, traceMode);
      if (metric == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (traceMode == null) {
        throw new IllegalArgumentException("Parameter 3 must not be null");
      }
      // The metric given must be the one stored at that index in the tree's metrics array.
      if (snapshots[metric_] != metric) {
        Checks.fail();
      }
      this.metric = metric;
      metricIndex = metric_;
    }

    @Override
    protected void handleItem(@NotNull AllocationEntry item) {
      if (item == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      // Values are drawn only for expanded rows, or for rows whose parent has more than one child.
      if (((PlainRow) item.item).isExpanded() || hasMultipleCallers(item)) {
        final var interval = metric.getRatio();
        // The stored value is passed together with the metric's ratio, which also divides the
        // column total below.
        addValue(item.values[metricIndex], interval);
        appendIfAdaptive(item, dataSource.getState(), "\u2265 ");
        if (metric.isSummable()) {
          // Only summable metrics show a total, computed from the sum kept by getRootEntries.
          setTotal(totals[metricIndex] / interval);
        }
      }
    }

    private boolean hasMultipleCallers(@NotNull AllocationEntry node) {
      if (node == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      try {
        final var parent = (AllocationEntry) getParent(node);
        // Any exception while looking up the parent or its children makes this return false.
        return getAllChildren(parent).length > 1;
      } catch (Exception ignore) { }
      return false;
    }
  }
}
