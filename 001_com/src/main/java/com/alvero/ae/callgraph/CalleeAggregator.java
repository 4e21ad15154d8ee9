/*
 * Walks the frames that graph.iterate yields for the cost filter and the optional edge filter. It
 * drops frames outside the node selection and frames whose method is synthetic or rejected by the
 * node filter. Each remaining frame's values are folded into the aggregations under one value per
 * method. The setters only store settings and return this for chaining. setFilter has to be called
 * before aggregate, since the filter is required non-null. setValueFunction has to be called too
 * whenever any frame passes, because the default value function throws.
 */
package com.alvero.ae.callgraph;

import com.alvero.annotations.Asserted;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.marker.BitIterator;
import com.alvero.marker.PooledMarker;
import com.alvero.support.ObjectMap;
import com.alvero.support.Predicates;
import com.alvero.ui.CostCategory;
import com.alvero.ae.methodlist.MethodState;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Aggregates values per callee method over the frames that pass the
 * configured filters.
 */
public final class CalleeAggregator<T> {
  private final @NotNull ProfilingSession graph;

  private @Nullable2 CostCategory filter = null;

  private @Nullable2 MethodState edgeFilter;

  private @Nullable2 PooledMarker nodeSelection;
  /**
   * This default throws UnsupportedOperationException on first use, so a real value function must
   * be set before aggregate reaches a passing frame.
   */
  private @NotNull Function<MethodInfo, T> valueFunction =
    method -> {
      throw new UnsupportedOperationException();
    };
  private @NotNull Aggregation<T> [] aggregations = new Aggregation[0];
  private @NotNull Predicate<MethodInfo> nodeFilter = Predicates.alwaysTrue();

  public CalleeAggregator(@NotNull ProfilingSession graph) {
    this.graph = graph;
  }

  public @NotNull ProfilingSession getGraph() {
    return graph;
  }

  public @NotNull CalleeAggregator<T> setValueFunction(
      @NotNull Function<MethodInfo, T> valueFunction) {
    this.valueFunction = valueFunction;
    return this;
  }

  public @NotNull Aggregation<T> [] getAggregations() {
    return aggregations;
  }

  public @NotNull CalleeAggregator<T> setAggregations(
      @NotNull Aggregation<T> [] aggregations) {
    // Arrays with null elements are rejected; with an empty array, aggregate still builds values
    // but adds to none.
    this.aggregations = Preconditions2.checkNoNullElements(aggregations);
    return this;
  }

  public @NotNull CalleeAggregator<T> setNodeFilter(
      @NotNull Predicate<MethodInfo> nodeFilter) {
    this.nodeFilter = nodeFilter;
    return this;
  }

  public @NotNull CalleeAggregator<T> setFilter(@NotNull CostCategory filter) {
    this.filter = filter;
    return this;
  }

  public @NotNull CalleeAggregator<T> setNodeSelection(
      @Nullable2 PooledMarker nodeSelection) {
    this.nodeSelection = nodeSelection;
    return this;
  }

  public @NotNull CalleeAggregator<T> setEdgeFilter(
      @Nullable2 MethodState addToEdge) {
    edgeFilter = addToEdge;
    return this;
  }

  /**
   * Adds the value of every frame that passes the filters to the results
   * of each aggregation, grouped per method.
   *
   * @return the values, one per method.
   */
  @Asserted
  public List<T> aggregate() {
    Preconditions2.assertNotOnEventThread();
    ProfileData profile = graph.getContext();
    FrameTable frames = profile.getStackTable();
    ObjectMap<T> totals = new ObjectMap<>();
    BitIterator i = graph.iterate(
      Preconditions2.requireNonNull(filter), edgeFilter);
    while (i.advance()) {
      int stackPtr = i.current();
      // A null selection admits every frame the iterator yields.
      if (nodeSelection != null && !nodeSelection.isSet(stackPtr)) continue;
      MethodInfo method = frames.requireMethod(stackPtr);
      if (method.isSynthetic() || !nodeFilter.test(method)) continue;
      // Values are keyed by method index, so frames 12 and 40 of the same method share the value
      // made for the first of them, and valueFunction runs once per method.
      T value = totals.computeIfAbsent(
        method.getIndex(), ignored -> valueFunction.apply(method));
      // Visited frames do not add to aggregate totals
      boolean visited = profile.isVisited(stackPtr);
      for (Aggregation<T> total : aggregations) {
        // Only AGGREGATE groups skip visited frames; groups of other kinds still add them.
        if (visited && total.kind == GroupKind.AGGREGATE) continue;
        // Reads the sum kept for this method's value, then stores that sum plus this frame's own
        // value.
        long oldValue = total.totals.get(value);
        long add = total.value.get(stackPtr);
        total.results.set(value, oldValue + add);
      }
    }
    // Only methods with at least one passing frame have a value here.
    return totals.values();
  }
}
