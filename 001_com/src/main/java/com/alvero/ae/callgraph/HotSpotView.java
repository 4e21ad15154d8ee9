/*
 * Builds an asynchronous tree panel that lists the methods which allocate the most, ranked by
 * object count or by object size according to the chosen metric and optionally narrowed by a
 * marker filter. create wires the view to the snapshot through an AsyncGrid handle. fetchData runs
 * compute off the event thread: it accumulates count and size aggregations and ranks the top
 * callees concurrently on the service executor, then waits for both to finish. showModel and
 * updateFromResult run on the event thread and use the finished tree to rescale the per-second
 * column and to set bar limits. The three ThresholdRenderer fields are shared between the column
 * setup in the constructor and these updates.
 */
package com.alvero.ae.callgraph;

import com.alvero.actions.MenuFactory;
import com.alvero.annotations.Asserted;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.allocation.SecondaryPassGroup;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.ActionBinder;
import com.alvero.ui.ActionResources;
import com.alvero.ui.AsyncTreePanel;
import com.alvero.ui.CostCategory;
import com.alvero.ui.MessageItem;
import com.alvero.ui.SwingUtils2;
import com.alvero.hotspots.HotSpotColumns;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.grid.async.AsyncGrid;
import com.alvero.ae.methodlist.TableListener;
import com.alvero.ae.tree.AbstractListModel;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ui.tree.RootNodeModel;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.treetable.Palette;
import com.alvero.ae.tabs.TreeDataSource;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;

public final class HotSpotView extends AsyncTreePanel {

  @NotNull
  private final AllocationMetric metric;

  @Nullable2
  private final MemPartMarker filter;

  /**
   * Until updateFromResult replaces its getter with the per-second value of the active metric, the
   * rate column's series reads 0 for every node.
   */
  @NotNull
  private final ThresholdRenderer<CalleeNode> scaleSeries = new ThresholdRenderer<>(node -> 0L);

  /**
   * The count and size series read raw node values; updateFromResult sets their limits to the
   * totals of the computed tree.
   */
  @NotNull
  private final ThresholdRenderer<CalleeNode> countSeries = new ThresholdRenderer<>(CalleeNode::getCount);
  @NotNull
  private final ThresholdRenderer<CalleeNode> sizeSeries = new ThresholdRenderer<>(CalleeNode::getSize);

  /**
   * Returns the AsyncGrid handle, not the view, as the data source; the snapshot is bound to that
   * handle so that snapshot changes drive fetchData.
   */
  @NotNull
  public static TreeDataSource<CalleeNode> create(
      @NotNull ServiceComponent component,
      @NotNull Database snapshot,
      @NotNull AllocationMetric metric,
      @Nullable2 MemPartMarker filter) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else if (metric == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    } else {
      HotSpotView view = new HotSpotView(component, snapshot, metric, filter);
      AsyncGrid.Handle handle = AsyncGrid.handleFor(view);
      view.bindSource(ObservableUtils.bindSource(snapshot, handle));
      if (handle != null) {
        return handle;
      } else {
        throw new IllegalStateException("Method must not return null");
      }
    }
  }

  private HotSpotView(@NotNull ServiceComponent services,
                      @NotNull Database snapshot,
                      @NotNull AllocationMetric metric,
                      @Nullable2 MemPartMarker filter) {
    if (services == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else if (metric == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    super(services);
    this.metric = metric;
    this.filter = filter;
    // Any metric other than SIZE gets the count title.
    if (metric == AllocationMetric.SIZE) {
      ActionContexts.setTitle(this, new MessageItem(ActionResources.SIZE_ICON, "Hot spots by object size"));
    } else {
      ActionContexts.setTitle(this, new MessageItem(ActionResources.COUNT_ICON, "Hot spots by object count"));
    }

    ColumnSet columnSet = new ColumnSet<>();
    columnSet.add(HotSpotColumns.methodColumn(services.getContext()));
    // Only the rate column of the active metric is added, and it uses the rescalable series; the
    // count and size columns are both added, but only the one that matches the metric is visible.
    columnSet.add((metric == AllocationMetric.COUNT ? HotSpotColumns.objectsPerSecColumn() : HotSpotColumns.bytesPerSecColumn()).withSeries(this.scaleSeries));
    columnSet.add(HotSpotColumns.objectsColumn().withSeries(this.countSeries).setVisible(metric == AllocationMetric.COUNT));
    columnSet.add(HotSpotColumns.sizeColumn().withSeries(this.sizeSeries).setVisible(metric == AllocationMetric.SIZE));
    ActionGroup table = new ActionGroup<>(new RootNodeModel<>(CalleeNode.EMPTY), columnSet, null, new Palette("Callee List"));
    table.setSelectable(false);
    ActionBinder.bind(table, MenuFactory.buildMenuForSnapshot(services, snapshot));
    // These providers are lambdas, so they read the table's current contents each time the context
    // is queried, not its contents at construction.
    ActionContexts.provide(this, MenuKeys.STATE, () -> CalleeTree.graphOf(table));
    ActionContexts.provide(this, MenuKeys.CALLEE_QUERY, () -> CalleeQueryRunner.of(table));
    new TableListener(table);
    this.setTreeTable(table);
  }

  @NotNull
  private LongGetter<CalleeNode> metricGetter() {
    // Picks the raw getter of the active metric; updateFromResult scales it to produce the
    // per-second series.
    LongGetter<CalleeNode> getter = this.metric == AllocationMetric.COUNT ? CalleeNode::getCount : CalleeNode::getSize;
    if (getter != null) {
      return getter;
    } else {
      throw new IllegalStateException("Method must not return null");
    }
  }

  @Guarded
  protected void updateFromResult(@NotNull CalleeTree calleeTree) {
    Preconditions2.assertOnEventThread();
    if (calleeTree == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      // The duration is clamped to at least one second so that the division cannot be by zero: a 0
      // s recording gives factor 1.0, while 4 s gives 0.25, so 1000 objects display as 250 per
      // second.
      long executionDurationSec = Math.max(1L, calleeTree.getGraph().getContext().getAllocationDurationSec());
      this.scaleSeries.setGetter(this.metricGetter().scaled(1.0D / (double)executionDurationSec));
      // Bar limits are the totals that compute stored through setMaxCount and setMaxSize, so bars
      // are drawn relative to the whole allocation.
      this.countSeries.setLimit(calleeTree.getMaxCount());
      this.sizeSeries.setLimit(calleeTree.getMaxSize());
    }
  }

  @NotNull
  @Asserted
  protected CalleeTree compute(@NotNull ProfilingSession session) {
    Preconditions2.assertNotOnEventThread();
    if (session == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      CalleeTree calleeTree = new CalleeTree(session);

      ProfileData context = session.getContext();
      // Without allocation records, the tree is returned with no nodes and no passes run.
      if (!context.getAllocInfo().hasRecords()) {
        if (calleeTree != null) {
          return calleeTree;
        }
      } else {
        FrameTable methodIndex = context.getFrameTable();

        // The two pass maps supply the per-method values for the count aggregation and the size
        // aggregation respectively.
        SecondaryPassGroup allocStats = new SecondaryPassGroup(session, filter, null, false);
        ExclusiveTime countTime = allocStats.refPass.getMap()::get;
        ExclusiveTime sizeTime = allocStats.weakPass.getMap()::get;
        Aggregation countAgg = new Aggregation<>(GroupKind.AGGREGATE, countTime, CalleeNode::getCount, CalleeNode::setCount);
        Aggregation sizeAgg = new Aggregation<>(GroupKind.AGGREGATE, sizeTime, CalleeNode::getSize, CalleeNode::setSize);
        Aggregation[] aggs = new Aggregation[]{countAgg, sizeAgg};
        // Only the aggregation of the active metric is passed as the one that orders the ranking;
        // both are still computed so that both columns have values.
        Aggregation activeAgg = this.metric == AllocationMetric.COUNT ? countAgg : sizeAgg;
        ThreadPoolExecutor executor = this.context.getServices().getExecutor();

        // Accumulation fills both aggregations on the executor while ranking runs in parallel; a
        // failure in either one is routed to the uncaught handler instead of being rethrown.
        CompletableFuture accumulation = CompletableFuture.runAsync(
            (new CalleeAccumulator(methodIndex, new Aggregation[]{countAgg, sizeAgg}, null))::accumulate,
            executor).exceptionally(SwingUtils2.getUncaughtHandler());
        CalleeRanker ranker = new CalleeRanker<>(session)
            .withFilter(CostCategory.ALLOCATIONS)
            .withValueFunction(CalleeNode::new)
            .withGroupings(aggs, activeAgg);

        CompletableFuture ranking = CompletableFuture.supplyAsync(() -> ranker.topCallees(executor),
            executor).exceptionally(SwingUtils2.getUncaughtHandler());
        // Both tasks must finish before the tree is assembled, because the totals and the ranked
        // list are read right after.
        CompletableFuture.allOf(accumulation, ranking).join();
        // Stores the ranked nodes, the count and size totals as maxima, and the marked set from
        // the passes in the tree that updateFromResult later reads.
        CalleeTree result = calleeTree.setNodes((CalleeNode[]) ((ArrayList) ranking.join()).toArray(CalleeNode.EMPTY)).setMaxCount(countAgg.total).setMaxSize(sizeAgg.total).setSelectedMethod(allocStats.markedSet);
        if (result != null) {
          return result;
        }
      }
      throw new IllegalStateException("Method must not return null");
    }
  }

  @Override
  @Guarded
  protected void showModel(@NotNull AbstractListModel data) {
    // The model from fetchData is always a CalleeTree, so showing it only updates the series scale
    // and limits.
    updateFromResult(data);
  }

  @Override
  @Guarded
  protected void updateFromResult(@NotNull AbstractListModel data) {
    Preconditions2.assertOnEventThread();
    if (data == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      updateFromResult((CalleeTree)data);
    }
  }

  @Override
  @Asserted
  @NotNull
  protected AbstractListModel fetchData(@NotNull Object session) {
    Preconditions2.assertNotOnEventThread();
    if (session == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      // The session object handed in by the async panel is cast to ProfilingSession; compute never
      // returns null, so the check below exists only to uphold the annotation.
      CalleeTree calleeTree = compute((ProfilingSession) session);
      if (calleeTree != null) {
        return calleeTree;
      } else {
        throw new IllegalStateException("Method must not return null");
      }
    }
  }
}
