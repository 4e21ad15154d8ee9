package com.alvero.ae.callgraph;

import com.alvero.annotations.Asserted;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.allocation.SecondaryPassGroup;
import com.alvero.config.ClassName;
import com.alvero.hotspots.HotSpotColumns;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.MemPartMarker;
import com.alvero.marker.PooledMarker;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.ae.methodlist.TableListener;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.treetable.Palette;
import com.alvero.ui.AsyncTreePanel;
import com.alvero.ui.CostCategory;
import com.alvero.ui.Describable;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.tree.RootNodeModel;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The methods that allocated the objects of a selection, ranked by object count, with their counts
 * and sizes; each selection bound through bindSource is computed off the event thread as
 * HotSpotView computes its hot spots.
 */
public class AllocatorMethods extends AsyncTreePanel<AllocatorMethods.Selection, CalleeTree, CalleeNode> {
  /** The state to compute in and the selected objects; without objects every allocation counts. */
  public static class Selection {
    public final @Nullable2 ProfilingSession state;
    public final @Nullable2 Describable selection;

    public Selection(@Nullable2 ProfilingSession state, @Nullable2 Describable selection) {
      this.state = state;
      this.selection = selection;
    }
  }

  /**
   * Kept as fields so that showModel can rescale the bars to the maxima of each new tree.
   */
  private final @NotNull ThresholdRenderer<CalleeNode> countSeries = new ThresholdRenderer<>(CalleeNode::getCount);
  private final @NotNull ThresholdRenderer<CalleeNode> sizeSeries = new ThresholdRenderer<>(CalleeNode::getSize);

  public AllocatorMethods(@NotNull ServiceComponent services) {
    super(services);
    ColumnSet<CalleeNode> columnSet = new ColumnSet<>();
    columnSet.add(HotSpotColumns.methodColumn(services.getContext()));
    columnSet.add(HotSpotColumns.<CalleeNode>objectsColumn().withSeries(countSeries));
    columnSet.add(HotSpotColumns.<CalleeNode>sizeColumn().withSeries(sizeSeries));
    ActionGroup<CalleeNode> table = new ActionGroup<>(new RootNodeModel<>(CalleeNode.EMPTY), columnSet, null, new Palette("Callee List"));
    ActionContexts.provide(this, MenuKeys.CALLEE_QUERY, () -> CalleeQueryRunner.of(table));
    new TableListener(table);
    setTreeTable(table);
  }

  @Override
  @Asserted
  protected @NotNull CalleeTree fetchData(@NotNull Selection params) {
    Preconditions2.assertNotOnEventThread();
    ProfilingSession session = Preconditions2.requireNonNull(params.state);
    // objects stays null without a selection or without a memory part, and compute then counts
    // every allocation.
    MemPartMarker objects = null;
    if (params.selection != null && session.hasMemPart()) {
      objects = session.requireMemPart().createMarker();
      params.selection.applyTo(objects);
    }
    // Neither a class filter nor stack narrowing applies here; only CalleeModel passes those.
    return compute(context, session, objects, null, null);
  }

  @Override
  @Guarded
  protected void showModel(@NotNull CalleeTree model) {
    // Bars are scaled against this model's largest count and size, so each new result rescales
    // them.
    countSeries.setLimit(model.getMaxCount());
    sizeSeries.setLimit(model.getMaxSize());
  }

  /**
   * The allocating methods of the objects (all objects when null), of the class when one is given,
   * narrowed to the call stacks of the given frames when those are given; ranked by object count.
   */
  static @NotNull CalleeTree compute(@NotNull ServiceComponent services, @NotNull ProfilingSession session,
      @Nullable2 MemPartMarker objects, @Nullable2 ClassName classFilter, @Nullable2 PooledMarker stacks) {
    CalleeTree calleeTree = new CalleeTree(session).setRootNode(stacks);
    ProfileData profile = session.getContext();
    // Without allocation records the tree keeps only its root, and its max count, max size and
    // selected method are never set.
    if (!profile.getAllocInfo().hasRecords()) {
      return calleeTree;
    }
    SecondaryPassGroup allocStats = new SecondaryPassGroup(session, objects, classFilter, false);
    // The count column reads refPass's map and the size column reads weakPass's map; the order in
    // aggs must match these.
    ExclusiveTime countTime = allocStats.refPass.getMap()::get;
    ExclusiveTime sizeTime = allocStats.weakPass.getMap()::get;
    Aggregation<CalleeNode> countAgg = new Aggregation<>(GroupKind.AGGREGATE, countTime, CalleeNode::getCount, CalleeNode::setCount);
    Aggregation<CalleeNode> sizeAgg = new Aggregation<>(GroupKind.AGGREGATE, sizeTime, CalleeNode::getSize, CalleeNode::setSize);
    // Java cannot create a generic array directly, so the raw array is cast unchecked.
    @SuppressWarnings("unchecked")
    Aggregation<CalleeNode>[] aggs = new Aggregation[]{countAgg, sizeAgg};
    ThreadPoolExecutor executor = services.getServices().getExecutor();
    // Totals and ranking run at the same time on the shared executor; a failure in either goes to
    // the uncaught-exception handler.
    CompletableFuture<Void> totals = CompletableFuture.runAsync(
        new CalleeAccumulator(profile.getFrameTable(), aggs, stacks)::accumulate, executor)
        .exceptionally(SwingUtils2.getUncaughtHandler());
    // countAgg is the ranking key, so nodes come out ordered by object count and not by size.
    CalleeRanker<CalleeNode> ranker = new CalleeRanker<CalleeNode>(session)
        .withFilter(CostCategory.ALLOCATIONS)
        .withValueFunction(CalleeNode::new)
        .withGroupings(aggs, countAgg)
        .setNodeSelection(stacks);
    CompletableFuture<ArrayList<CalleeNode>> ranked = CompletableFuture.supplyAsync(() -> ranker.topCallees(executor), executor)
        .exceptionally(SwingUtils2.getUncaughtHandler());
    // countAgg.total and sizeAgg.total are read only after both tasks have finished, so nothing
    // written to them on the executor is missed.
    CompletableFuture.allOf(totals, ranked).join();
    return calleeTree.setNodes(ranked.join().toArray(CalleeNode.EMPTY))
        .setMaxCount(countAgg.total).setMaxSize(sizeAgg.total).setSelectedMethod(allocStats.markedSet);
  }
}
