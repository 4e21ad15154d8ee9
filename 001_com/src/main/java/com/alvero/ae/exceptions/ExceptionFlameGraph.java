/*
 * Builds a Swing flame graph that weighs each call frame by the number of exceptions thrown at or
 * below it. createExceptionFlameGraph makes a filter with no class restriction, merged threads and
 * no marker. That filter's collector column becomes the single metric of a CallContext, which
 * feeds a sorted, filtered list shown in a SparkTreePanel. Database snapshots, bound to the panel,
 * pass through filterSnapshot to refill the column, then move to the event queue where
 * onSnapshotChanged recollects rows. The subscription ends when the panel is removed, and menus
 * and the selection view are installed after construction.
 */
package com.alvero.ae.exceptions;

import com.alvero.actions.MenuFactory;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.ThreadAssertions;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.ActionResources;
import com.alvero.ui.CostCategory;
import com.alvero.ui.MessageItem;
import com.alvero.ui.PopupMenus;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ae.flamegraph.CsvCopySource;
import com.alvero.ae.flamegraph.ExpandFilteredAction;
import com.alvero.ae.flamegraph.FlameGraphPanel;
import com.alvero.ae.flamegraph.FlameGraphRenderer;
import com.alvero.ae.flamegraph.UndoExpandAction;
import com.alvero.ae.methodlist.AbstractCallTreeView;
import com.alvero.ae.methodlist.CallContext;
import com.alvero.ae.methodlist.CallEntry;
import com.alvero.ae.render.ElementView;
import com.alvero.ae.render.FilteredSortedList;
import com.alvero.ae.render.SparkNode;
import com.alvero.ae.render.SparkTreePanel;
import com.alvero.ae.render.WeightComparator;
import com.alvero.ae.treetable.Palette;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import javax.swing.JComponent;

public final class ExceptionFlameGraph {
  @NotNull private final SparkTreePanel<CallEntry> treeView;
  @NotNull private final CallContext callTreeModel;
  @Nullable private Disposable subscription;
  
  @NotNull
  public static ExceptionFlameGraph create(@NotNull ServiceComponent injector, @NotNull Database snapshot) {
    return createExceptionFlameGraph(injector, snapshot);
  }

  /**
   * The order matters: subscribeToSnapshots binds to getComponent, so the constructor must have
   * created treeView first. Filtering runs in the map step, ahead of observeOn, so the column
   * already holds the new counts when onSnapshotChanged collects rows.
   */
  public static ExceptionFlameGraph createExceptionFlameGraph(@NotNull ServiceComponent injector, @NotNull Database snapshot) {
    // A null class filter and false perThread mean every sample with a nonzero frame is summed
    // into one array, with no per-thread tables.
    final ExceptionSnapshotFilter filter = new ExceptionSnapshotFilter(null, false, null);
    final ExceptionFlameGraph flameGraph = new ExceptionFlameGraph(injector, snapshot, filter.collector);
    flameGraph.subscribeToSnapshots(ObservableUtils.bindSource(snapshot, flameGraph.getComponent()).map(filter::filterSnapshot));
    flameGraph.installMenus(injector);
    flameGraph.installSelectionHandler();
    return flameGraph;
  }
  
  private ExceptionFlameGraph(@NotNull ServiceComponent injector, @NotNull Database snapshot, @NotNull Metric metric) {
    this.callTreeModel = new CallContext(injector, snapshot, true, new Metric[]{metric}, false, CostCategory.OTHER);
    // Weights come from the exception metric at each frame's index; the weight function throws
    // UnexpectedValueException for non-CallFrame entries, and the predicate admits CallFrame
    // entries only.
    final FilteredSortedList<CallEntry> list = new FilteredSortedList<>(
        callTreeModel,
        (CallEntry child) -> {
          final Object data = child.data;
          if (data instanceof CallFrame) {
            final long count = metric.getSampleValue(((CallFrame) data).getIndex());
            return count;
          } else throw new UnexpectedValueException(data);
        },
        (CallEntry child) -> ((child.data instanceof CallFrame)));
    // Sorts siblings in the reverse of WeightComparator's order on these counts; for example, if
    // it ranks ascending, a frame with 7 throws comes before one with 3.
    list.setComparator(new WeightComparator(list).reversed());
    // Overriding removeNotify disposes the snapshot subscription when the panel leaves the
    // component tree, so onSnapshotChanged stops receiving sessions.
    treeView = new SparkTreePanel<>(list, injector.getUiContext()) {
      @Override public void removeNotify() {
        ObservableUtils.disposeQuietly(subscription);
        super.removeNotify();
      }
    };
    final ElementView model = treeView.getModel();
    model.setRenderer(new FlameGraphRenderer(callTreeModel, injector.getUiContext()));
    FlameGraphPanel.setupRows(model, callTreeModel);
    ActionContexts.addItem(treeView, new MessageItem(ActionResources.exceptionFlameGraph, "Exception flame graph"));
    model.setColors(new Palette("Exception flame graph"));
    model.setTransferHandler(new CsvCopySource(callTreeModel, this::getSelectedNode));
    ActionDispatcher.registerComponentType(treeView);
  }
  
  private void installSelectionHandler() {
    // The view object is not stored; it gets the panel and a getSelectedNode override that
    // forwards to this class's lookup.
    new AbstractCallTreeView<SparkTreePanel<CallEntry>>(this.treeView) {
      @Override
      protected @Nullable CallEntry getSelectedNode() {
        return ExceptionFlameGraph.this.getSelectedNode();
      }
    };
  }
  
  private void installMenus(@NotNull ServiceComponent injector) {
    final ActionGroup group = new ActionGroup();
    group.add(treeView.getZoomInAction());
    group.add(treeView.getResetZoomAction());
    group.addSeparator();
    // Expanding and undoing call onSnapshotChanged directly with the data source's current state,
    // bypassing filterSnapshot, so rows are rebuilt from the counts last stored in the column.
    group.add(new ExpandFilteredAction(injector.getUiContext(), callTreeModel, this::getSelectedNode, () -> this.onSnapshotChanged(this.callTreeModel.getDataSource().getState())));
    group.add(UndoExpandAction.createUndoAction(treeView.getModel(), callTreeModel, () -> this.onSnapshotChanged(this.callTreeModel.getDataSource().getState())));
    
    group.addNamedSeparator("File");
    group.add(MenuFactory.buildFileItems(injector));
    
    group.addNamedSeparator("Tools");
    group.add(MenuFactory.buildToolsItem(injector));
    
    PopupMenus.attachPopupMenu(treeView.getModel(), group);
  }
  
  @NotNull
  public JComponent getComponent() {
    return this.treeView;
  }
  
  private @Nullable CallEntry getSelectedNode() {
    // Returns null when the model has no current element, so the actions and the CSV copy source
    // must accept a null node.
    final SparkNode<CallEntry> currentElement = treeView.getModel().getCurrentElement();
    return currentElement == null ? null : currentElement.getElement();
  }
  
  private void subscribeToSnapshots(@NotNull Observable<ProfilingSession> observable) {
    // Disposes any previous subscription first, so only one stream feeds the model; delivery goes
    // through EventQueueScheduler because onSnapshotChanged asserts the event thread.
    ObservableUtils.disposeQuietly(subscription);
    subscription = observable.observeOn(EventQueueScheduler.getInstance()).subscribe(this::onSnapshotChanged);
  }
  
  @Guarded
  private void onSnapshotChanged(@NotNull ProfilingSession snapshot) {
    // The subscription reaches this point through observeOn, so the assertion holds for snapshot
    // updates; collectRows runs before reset, on the same session.
    ThreadAssertions.assertOnEventThread();
    callTreeModel.collectRows(snapshot);
    callTreeModel.reset();
  }
  
}
