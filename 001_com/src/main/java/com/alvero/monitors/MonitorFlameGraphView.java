/*
 * Shows monitor waits as a flame graph over the call tree. On every database snapshot, a
 * MonitorWaitProcessor with no class, thread or back-trace filters fills the wait series. The
 * subscription then delivers each session on the event-queue scheduler to onSnapshot, which pushes
 * it into the CallContext and refreshes it. Frames are ordered by wait time, heaviest first, and
 * the selected CallEntry is shared by the copy handler, the menu actions and the selection
 * binding. The subscription is disposed when the tree leaves the component hierarchy.
 */
package com.alvero.monitors;

import com.alvero.actions.MenuFactory;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.CostCategory;
import com.alvero.ui.IconRegistry.Icons;
import com.alvero.ui.MessageItem;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ae.flamegraph.CsvCopySource;
import com.alvero.ae.flamegraph.ExpandFilteredAction;
import com.alvero.ae.flamegraph.FlameGraphPanel;
import com.alvero.ae.flamegraph.FlameGraphRenderer;
import com.alvero.ae.flamegraph.UndoExpandAction;
import com.alvero.ae.methodlist.CallContext;
import com.alvero.ae.methodlist.CallEntry;
import com.alvero.ae.methodlist.AbstractCallTreeView;
import com.alvero.ae.render.WeightComparator;
import com.alvero.ae.render.ElementView;
import com.alvero.ae.render.FilteredSortedList;
import com.alvero.ae.render.SparkNode;
import com.alvero.ae.render.SparkTreePanel;
import com.alvero.ae.treetable.Palette;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import javax.swing.JComponent;

public final class MonitorFlameGraphView {
  @NotNull
  private final SparkTreePanel<CallEntry> tree;

  @NotNull
  private final CallContext model;

  @Nullable
  private Disposable subscription;

  @NotNull
  public static MonitorFlameGraphView create(
      @NotNull ServiceComponent services, @NotNull Database database) {
    // The null filters and null sink let every monitor count. With perThread false the processor
    // keeps only totals and builds no per-thread tables.
    MonitorWaitProcessor processor = new MonitorWaitProcessor(null, null, false, null);
    MonitorFlameGraphView view = new MonitorFlameGraphView(services, database, processor);
    // The view must be built before subscribing, because bindSource is tied to its component.
    // collect runs in the map step, so the series are filled before onSnapshot sees the session.
    view.observeSnapshots(
        ObservableUtils.bindSource(database, view.getComponent()).map(processor::collect));
    view.buildMenu(services);
    view.bindSelection();
    return view;
  }

  private MonitorFlameGraphView(
      @NotNull ServiceComponent services,
      @NotNull Database database,
      @NotNull MonitorWaitProcessor processor) {
    model =
        new CallContext(
            services, database, true, processor.getSeries(), false, CostCategory.OTHER);

    // Rows are weighted by the wait time stored at their frame index. The weight function throws
    // for non-CallFrame data, so the filter predicate keeps only CallFrame items.
    FilteredSortedList sortedTreeModel =
        new FilteredSortedList<>(
            model,
            item -> {
              Object value = item.data;
              if (value instanceof CallFrame fr) {
                return processor.timeSeries.getSampleValue(fr.getIndex());
              }
              throw new UnexpectedValueException(value);
            },
            item -> item.data instanceof CallFrame);

    // Reversing the comparator puts the largest wait time first.
    sortedTreeModel.setComparator(new WeightComparator(sortedTreeModel).reversed());

    // Disposing here stops snapshot delivery once the panel is removed, so a closed tab no longer
    // refreshes its model.
    tree = new SparkTreePanel<>(sortedTreeModel, services.getIcons()) {
      @Override
      public void removeNotify() {
        ObservableUtils.disposeQuietly(subscription);
        super.removeNotify();
      }
    };

    ElementView renderTree = tree.getModel();
    renderTree.addRenderer(new FlameGraphRenderer(model, services.getIcons()));
    FlameGraphPanel.setupRows(renderTree, model);

    ActionContexts.register(
        tree,
        new MessageItem(Icons.MONITORS_FLAME_GRAPH, "Monitors flame graph"));

    renderTree.addRenderer(new Palette("Monitors flame graph"));

    // The copy action exports the currently selected entry as CSV through the model.
    renderTree.setTransferHandler(new CsvCopySource(model, this::getSelectedItem));
    ActionDispatcher.register(tree);
  }

  /**
   * Attaches call-tree behaviour to the panel, with the selection supplied by this view's
   * getSelectedItem.
   */
  private void bindSelection() {
    new AbstractCallTreeView<SparkTreePanel<CallEntry>>(tree) {
      @Override
      protected @Nullable CallEntry getSelectedItem() {
        return MonitorFlameGraphView.this.getSelectedItem();
      }
    };
  }

  private void buildMenu(@NotNull ServiceComponent service) {
    ActionGroup menu = new ActionGroup();
    menu.add(tree.getNavBackAction());
    menu.add(tree.getNavForwardAction());
    menu.addSeparator();

    // After an expand or undo, the current database state is passed to onSnapshot to refresh the
    // model. This does not run collect again, so the series keep their last computed values.
    menu.add(
        new ExpandFilteredAction(
            service.getIcons(), model, this::getSelectedItem,
            () -> onSnapshot(model.getDatabase().getState())));

    menu.add(
        UndoExpandAction.createUndoAction(
            tree.getModel(), model, () -> onSnapshot(model.getDatabase().getState())));

    menu.addNamedSeparator("File");
    menu.add(MenuFactory.buildFileItems(service));

    menu.addNamedSeparator("Tools");

    menu.add(MenuFactory.buildToolsItem(service));

    PopupMenus.attach(tree.getModel(), menu);
  }

  @NotNull
  public JComponent getComponent() {
    return tree;
  }

  @Nullable
  private CallEntry getSelectedItem() {
    // Returns null when nothing is selected; otherwise the node value is cast to CallEntry.
    SparkNode selectedNode = tree.getModel().getCurrentElement();
    return selectedNode == null ? null : (CallEntry) selectedNode.getValue();
  }

  private void observeSnapshots(@NotNull Observable<ProfilingSession> snapshots) {
    // Disposing first ensures that a repeated call leaves at most one live subscription.
    ObservableUtils.disposeQuietly(subscription);
    subscription =
        snapshots
            .observeOn(EventQueueScheduler.getInstance())
            .subscribe(this::onSnapshot);
  }

  /**
   * Runs on the event-queue scheduler. setSession must come before refresh so that the refresh
   * reads the new session.
   */
  @Guarded
  private void onSnapshot(@NotNull ProfilingSession snapshot) {
    model.setSession(snapshot);
    model.refresh();
  }
}
