package com.alvero.ae.callgraph;

import com.alvero.annotations.Asserted;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ClassName;
import com.alvero.hotspots.HotSpotColumns;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.support.EventDispatch;
import com.alvero.ae.methodlist.TableListener;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.treetable.Palette;
import com.alvero.ui.AsyncTreePanel;
import com.alvero.ui.Saver;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.methodlist.StackSource;
import com.alvero.ui.tree.RootNodeModel;

import io.reactivex.rxjava3.core.Observable;

/**
 * The callee list of CalleeView: the methods that allocated the selected objects, counted below
 * the call stacks selected in the view above (all stacks when it has no selection), ranked by
 * object count. Each selection bound through attach is computed off the event thread.
 */
public final class CalleeModel extends AsyncTreePanel<CalleeModel.Selection, CalleeTree, CalleeNode> {
  /**
   * The session, the snapshot narrowed as the context chose it, the view above that holds the
   * selected stacks (if any) and the class the list is narrowed to (if any).
   */
  public record Selection(@NotNull ProfilingSession session, @NotNull Saver saver,
      @Nullable2 StackSource stackSource, @Nullable2 ClassName focusedClass) {
  }

  /**
   * Kept as fields so that showModel can rescale the bars to each new tree's maxima.
   */
  private final @NotNull ThresholdRenderer<CalleeNode> countSeries = new ThresholdRenderer<>(CalleeNode::getCount);
  private final @NotNull ThresholdRenderer<CalleeNode> sizeSeries = new ThresholdRenderer<>(CalleeNode::getSize);
  /**
   * Read at compute time off the event thread, so it has to be set before the selection that
   * should use it is emitted.
   */
  private @Nullable2 MemPartMarker selectedMethod;

  /**
   * Private; instances come only from create.
   */
  private CalleeModel(@NotNull ServiceComponent services) {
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

  /** The database only names what the model is for; the sessions come with each selection. */
  public static @NotNull CalleeModel create(@NotNull ServiceComponent services, @NotNull Database database) {
    return new CalleeModel(services);
  }

  /** The objects whose allocations are listed; null lists every allocation. */
  public @NotNull CalleeModel setSelectedMethod(@Nullable2 MemPartMarker selectedMethod) {
    this.selectedMethod = selectedMethod;
    return this;
  }

  /** Every selection the observable emits starts a new computation (bindSource). */
  public void attach(@NotNull Observable<Selection> selections) {
    bindSource(selections);
  }

  @Override
  @Asserted
  protected @NotNull CalleeTree fetchData(@NotNull Selection params) {
    // Computing the tree and waiting for the event thread to hand over the stacks both block, so
    // this must never run on that thread.
    Preconditions2.assertNotOnEventThread();
    // With no stack source the list is not narrowed to any stacks.
    StackSource stackSource = params.stackSource();
    // The view's selection is read on the event thread; this computation runs off it.
    return AllocatorMethods.compute(context, params.session(), selectedMethod, params.focusedClass(),
        stackSource == null ? null : EventDispatch.callOnEdt(stackSource::getSelectedStacks));
  }

  @Override
  @Guarded
  protected void showModel(@NotNull CalleeTree model) {
    // Both limits come from the finished tree, so bars in the two columns are scaled
    // independently.
    countSeries.setLimit(model.getMaxCount());
    sizeSeries.setLimit(model.getMaxSize());
  }
}
