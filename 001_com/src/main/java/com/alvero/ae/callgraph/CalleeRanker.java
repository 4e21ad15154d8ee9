/*
 * Picks the leading callee methods. Two tasks on the given executor find the methods lying on
 * caller chains of the shown frames, and the exclusive weight of the sort key per method. rank
 * combines both into a node filter for a wrapped CalleeAggregator, then sorts the aggregated
 * values by the sort key's totals and cuts them to those near the top. Settings are forwarded to
 * the aggregator, except the sort key, which is kept here and must be set through setAggregations
 * before rank.
 */
package com.alvero.ae.callgraph;

import com.alvero.annotations.Asserted;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.MethodTable;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.marker.ArrayPool;
import com.alvero.marker.BitIterator;
import com.alvero.marker.Marker;
import com.alvero.marker.PooledMarker;
import com.alvero.support.LongMap;
import com.alvero.ui.CostCategory;
import com.alvero.ui.SwingUtils2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Ranks the callee methods by the sort aggregation and keeps the top ones.
 */
public final class CalleeRanker<T> {
  private final @NotNull CalleeAggregator<T> aggregator;
  /**
   * Null until setAggregations; both rank and computeWeights require it.
   */
  private @Nullable2 Aggregation<T> sortKey;

  public CalleeRanker(@NotNull ProfilingSession graph) {
    aggregator = new CalleeAggregator<>(graph);
  }

  public @NotNull CalleeRanker<T> setValueFunction(
      @NotNull Function<MethodInfo, T> valueFunction) {
    aggregator.setValueFunction(valueFunction);
    return this;
  }

  public @NotNull CalleeRanker<T> setAggregations(
      @NotNull Aggregation<T> [] totals, @NotNull Aggregation<T> sortKey) {
    aggregator.setAggregations(totals);
    this.sortKey = sortKey;
    return this;
  }

  public @NotNull CalleeRanker<T> setFilter(@NotNull CostCategory filter) {
    aggregator.setFilter(filter);
    return this;
  }

  public @NotNull CalleeRanker<T> setNodeSelection(@Nullable2 PooledMarker nodeSelection) {
    aggregator.setNodeSelection(nodeSelection);
    return this;
  }

  // The builder and ranking names HotSpotView and hotspots/HotSpotsPanel call.
  public @NotNull CalleeRanker<T> withFilter(@NotNull CostCategory filter) { return setFilter(filter); }

  public @NotNull CalleeRanker<T> withValueFunction(@NotNull Function<MethodInfo, T> valueFunction) {
    return setValueFunction(valueFunction);
  }

  public @NotNull CalleeRanker<T> withGroupings(@NotNull Aggregation<T> [] totals, @NotNull Aggregation<T> sortKey) {
    return setAggregations(totals, sortKey);
  }

  public ArrayList<T> topCallees(@NotNull ThreadPoolExecutor executor) { return rank(executor); }

  /**
   * Runs off the event thread and blocks there until both background tasks finish.
   */
  @Asserted
  public ArrayList<T> rank(
      @NotNull ThreadPoolExecutor executor) {
    Preconditions2.assertNotOnEventThread();
    // Methods on the caller chains of the frames
    CompletableFuture<Marker<?>> reachable =
      CompletableFuture.supplyAsync(
        this::collectReachable, executor).exceptionally(SwingUtils2.getUncaughtHandler());
    // Exclusive values per method
    CompletableFuture<LongMap> weights =
      CompletableFuture.supplyAsync(
        this::computeWeights, executor).exceptionally(SwingUtils2.getUncaughtHandler());
    // join blocks until each task ends; the reachable-method marker is closed when the block
    // exits.
    try (Marker<?> passed = reachable.join()) {
      LongMap sizes = weights.join();
      // A marked method passes only if no shown frame has it on its caller chain; any other method
      // passes only if its weight survived the 1% cut in computeWeights. This replaces any node
      // filter set on the aggregator earlier.
      Predicate<MethodInfo> nodeFilter = method -> method.isMarked() ?
        !passed.get(method.getIndex()) : sizes.get(method.getIndex()) > 0;
      List<T> values = aggregator.setNodeFilter(nodeFilter).aggregate();
      if (values.isEmpty()) return new ArrayList<>();

      // Keep all values of at least 1% of the top one, and at least 20 values
      LongGetter<T> compare = Preconditions2.requireNonNull(sortKey).totals;
      values.sort(Comparator.comparingLong(compare::get).reversed());
      long topSize = compare.get(values.getFirst());
      long threshold = topSize / 100;
      ArrayList<T> result = new ArrayList<>();
      for (T value : values) {
        // The loop stops at the first value under 1% of the top only once 20 values are kept. With
        // a top of 5000 the cut is 50, and values under 50 still fill the list up to 20.
        if (compare.get(value) < threshold && result.size() > 19) break;
        result.add(value);
      }
      return result;
    }
  }

  private @NotNull Marker<?> collectReachable() {
    ProfilingSession graph = aggregator.getGraph();
    PooledMarker filter = graph.getColumnCache().getHiddenFrames();
    FrameTable stack = graph.getStackTable();
    MethodTable methods = graph.getMethods();
    ArrayPool pool = graph.getContext().getAgentOptions();
    Marker<?> result = new Marker<>(pool, 0, methods.size());
    // Walks start from the frames outside the union of the agent-options marker and the hidden
    // frames; visited is shared by every start.
    try (
      PooledMarker methodStacks = graph.getAgentOptions().union(filter)
        .invert();
      PooledMarker visited = graph.getAgentOptions()) {
      BitIterator i = methodStacks.iterator();
      while (i.advance()) {
        int start = i.current();
        if (visited.get(start)) continue;
        MethodInfo method = graph.requireMethod(start);
        // Methods with isInit or isOwn start no walk, but they can still be marked as a caller of
        // another frame.
        if (method.isInit || method.isOwn) continue;
        int stackPtr = stack.parentFrame(start);
        // Climbs through parents until it reaches root frame 0 or a frame already visited, marking
        // each ancestor's method but not the start's own. For the chain 0, 3, 7, 9, starting at 9
        // marks the methods of 7 and 3, and a later start at 7 is skipped as visited.
        while (stackPtr != 0 && !visited.get(stackPtr)) {
          visited.mark(stackPtr);
          result.mark(stack.requireMethod(stackPtr).getIndex());
          stackPtr = stack.parentFrame(stackPtr);
        }
      }
    }
    return result;
  }

  private @NotNull LongMap computeWeights() {
    ProfilingSession graph = aggregator.getGraph();
    FrameTable stack = graph.getStackTable();
    PooledMarker filter = graph.getColumnCache().getHiddenFrames();
    // Exclusive view of the sort key: each frame's value minus its children's values, clamped at
    // zero.
    ExclusiveTime key = Preconditions2.requireNonNull(sortKey).value
      .forGraph(graph);
    LongMap result = new LongMap();
    long maxValue = 0;
    // Frame 0 is the root and is skipped. Values of all frames of the same method are added up,
    // so each method keeps its total.
    for (int stackPtr = graph.getSize() - 1;
         stackPtr > 0; stackPtr--) {
      if (filter.get(stackPtr)) continue;
      int methodIndex = stack.requireMethod(stackPtr).getIndex();
      long value = result.get(methodIndex) + key.get(stackPtr);
      result.put(methodIndex, value);
      maxValue = Math.max(value, maxValue);
    }
    // Totals under 1% of the largest are zeroed. With a maximum of 10000 the cut is 100, so a
    // method totalling 99 becomes 0 and fails the unmarked branch of rank's node filter.
    long threshold = maxValue / 100;
    result.forEachEntry((methodIndex, value) -> {
      if (value < threshold) result.set(methodIndex, 0L);
      return true;
    });
    return result;
  }
}
