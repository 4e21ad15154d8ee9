/*
 * Shows allocation data as a flame graph. A CallContext over the snapshot database feeds a
 * filtered, weight-sorted list, which a SparkTreePanel draws with flame graph and palette
 * renderers. The static create method is the entry point and wires the parts in order: the pass
 * group, the panel, a subscription to database session changes, the popup menu, the selection
 * provider and, when a marked set exists, inspect and marker contexts. Each session delivered on
 * the event thread is pushed into the CallContext and triggers a refresh. The subscription is
 * disposed when the panel is removed from its parent.
 */
package com.alvero.ui.allocations;

import com.alvero.statistics.ActionDispatcher;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.flamegraph.CsvCopySource;
import com.alvero.ae.flamegraph.ExpandFilteredAction;
import com.alvero.ae.flamegraph.FlameGraphRenderer;
import com.alvero.ae.flamegraph.FlameGraphPanel;
import com.alvero.ae.flamegraph.UndoExpandAction;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.inspect.InspectorFactory;
import com.alvero.ae.methodlist.CallContext;
import com.alvero.ae.methodlist.CallEntry;
import com.alvero.ae.methodlist.AbstractCallTreeView;
import com.alvero.ae.render.FilteredSortedList;
import com.alvero.ae.render.ElementView;
import com.alvero.ae.render.SparkTreePanel;
import com.alvero.ae.render.SparkNode;
import com.alvero.ae.render.WeightComparator;
import com.alvero.ae.treetable.Palette;
import com.alvero.actions.MenuFactory;
import com.alvero.allocation.PrimaryPassGroup;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.MemPartMarker;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.ActionResources;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.CostCategory;
import com.alvero.ui.MessageItem;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import javax.swing.JComponent;

public final class AllocationFlameGraphPanel {
  @NotNull
  private final SparkTreePanel<CallEntry> flameGraph;
  @NotNull
  private final CallContext dataSource;
  @Nullable2
  private Disposable subscription;

  @NotNull
  public static AllocationFlameGraphPanel create(@NotNull ServiceComponent context, @NotNull Database base, @Nullable2 MemPartMarker markSet) {
    // markSet may be null; the group's markedSet, not the argument, decides below whether the
    // inspect and marker menus are registered.
    PrimaryPassGroup group = new PrimaryPassGroup(base, markSet, null, false);
    AllocationFlameGraphPanel panel = new AllocationFlameGraphPanel(context, base, group.refPass, group.weakPass);
    // Session values from the database pass through the pass group's apply before they reach
    // onStatusChanged.
    panel.subscribeStatus(ObservableUtils.bindSource(base, panel.getComponent()).map(group::apply));
    panel.installMenus(context, base.hasMemPart());
    panel.installSelectionProvider();
    final MemPartMarker ms = group.markedSet;
    if (ms != null) {
      // Both are registered as suppliers; the inspector reads the current selection through
      // panel::getSelectedNode.
      ActionContexts.register(panel.getComponent(), MenuKeys.INSPECT_MENU, () -> InspectorFactory.create(base, ms, panel::getSelectedNode));
      ActionContexts.register(panel.getComponent(), MenuKeys.MARKER_MENU, () -> ms);
    }
    return panel;
  }

  private AllocationFlameGraphPanel(@NotNull ServiceComponent context, @NotNull Database base, @NotNull Metric refPass, @NotNull Metric weakPass) {
    // The metrics array lists weakPass before refPass, while the list model below weights entries
    // by weakPass alone.
    dataSource = new CallContext(context, base, true, new Metric[]{weakPass, refPass}, false, CostCategory.ALLOCATIONS);
    FilteredSortedList<CallEntry> model = new FilteredSortedList<>(
        dataSource,
        entry -> {
          Object value = entry.value;
          if (value instanceof CallFrame) {
            return weakPass.getSampleValue(((CallFrame)value).getIndex());
          }
          throw new UnexpectedValueException(value);
        },
        entry -> entry.value instanceof CallFrame);
    // Reversing the weight order puts the heaviest entries first.
    model.setComparator(new WeightComparator<CallEntry>(model).reversed());
    flameGraph = new SparkTreePanel<CallEntry>(model, context.getIcons()) {
      @Override
      public void removeNotify() {
        // Disposing here stops session updates once the graph is removed from its parent, so
        // refreshes do not keep running for a detached component.
        ObservableUtils.disposeQuietly(subscription);
        super.removeNotify();
      }
    };
    ElementView<CallEntry> table = flameGraph.getTable();
    table.addRenderer(new FlameGraphRenderer(dataSource, context.getIcons()));
    FlameGraphPanel.setupRows(table, dataSource);
    ActionContexts.attachItem(flameGraph, new MessageItem(ActionResources.ALLOCATION_ICON, "Allocation flame graph"));
    table.addRenderer(new Palette("Allocation flame graph"));
    // Copy operations export the selected node through CsvCopySource.
    table.setTransferHandler(new CsvCopySource(dataSource, this::getSelectedNode));
    ActionDispatcher.install(flameGraph);
  }

  private void installSelectionProvider() {
    new AbstractCallTreeView<SparkTreePanel<CallEntry>>(flameGraph) {
      @Nullable2
      @Override
      protected CallEntry getSelectedNode() {
        return AllocationFlameGraphPanel.this.getSelectedNode();
      }
    };
  }

  private void installMenus(@NotNull ServiceComponent context, boolean withSnapshotMenu) {
    ActionGroup group = new ActionGroup();
    group.add(flameGraph.getZoomInAction());
    group.add(flameGraph.getZoomOutAction());
    group.addSeparator();
    // Both expand actions get a callback that re-runs onStatusChanged with the database's current
    // state, which pushes that session into the CallContext and refreshes it.
    group.add(new ExpandFilteredAction(context.getIcons(), dataSource, this::getSelectedNode, () -> onStatusChanged(dataSource.getDatabase().getState())));
    group.add(UndoExpandAction.createUndoAction(flameGraph.getTable(), dataSource, () -> onStatusChanged(dataSource.getDatabase().getState())));
    // When base.hasMemPart() is true, only the open menu is added; otherwise the menu gets named
    // File and Tools sections.
    if (withSnapshotMenu) {
      group.add(MenuFactory.buildOpenMenu(context));
    }
    else {
      group.addNamedSeparator("File");
      group.add(MenuFactory.buildFileItems(context));
      group.addNamedSeparator("Tools");
      group.add(MenuFactory.buildToolsItem(context));
    }
    PopupMenus.attach(flameGraph.getTable(), group);
  }

  @NotNull
  public JComponent getComponent() {
    return flameGraph;
  }

  @Nullable2
  private CallEntry getSelectedNode() {
    SparkNode<CallEntry> node = flameGraph.getTable().getCurrentElement();
    // Returns null when the table has no current element.
    return node == null ? null : node.getEntry();
  }

  private void subscribeStatus(@NotNull Observable<ProfilingSession> sessions) {
    // Any earlier subscription is disposed first, so a repeated call never leaves two
    // subscriptions feeding the panel.
    ObservableUtils.disposeQuietly(subscription);
    subscription = sessions
        .observeOn(EventQueueScheduler.getInstance())
        .subscribe(this::onStatusChanged);
  }

  @Guarded
  private void onStatusChanged(@NotNull ProfilingSession session) {
    // Runs an assertion that this is the event thread, matching the subscription above that delivers
    // on the event queue scheduler; moving either side changes whether that check holds.
    Preconditions2.assertOnEventThread();
    // The session is set before refresh so that the refresh works against the new session.
    dataSource.setSession(session);
    dataSource.refresh();
  }

}
