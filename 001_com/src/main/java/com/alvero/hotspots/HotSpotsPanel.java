/*
 * A Swing panel that shows CPU hot spots for each profiling session the observable emits. Each
 * emission reaches onSnapshot, which runs computeHotSpots on the application executor. The
 * HotSpotsResult then goes to showResult on the event thread, which gives the table new rows and a
 * freshly built column set. computeHotSpots runs two parallel tasks, one totalling aggregate time
 * and one ranking top callees, and joins both before building the result. The subscription lasts
 * until removeNotify disposes it.
 */
package com.alvero.hotspots;

import com.alvero.actions.MenuFactory;
import com.alvero.annotations.Asserted;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.probe.db.CallTreeTimes;
import com.alvero.support.EventDispatch;
import com.alvero.support.Utils;
import com.alvero.ui.ActionResources;
import com.alvero.ui.CostCategory;
import com.alvero.ui.MenuBinder;
import com.alvero.ui.MessageItem;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.callgraph.CalleeAccumulator;
import com.alvero.ae.callgraph.CalleeRanker;
import com.alvero.ae.callgraph.GroupKind;
import com.alvero.ae.callgraph.Aggregation;
import com.alvero.ae.callgraph.LongGetter;
import com.alvero.ae.callgraph.ThresholdRenderer;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.methodlist.TableListener;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ui.tree.TreeRowModel;
import com.alvero.ae.treetable.Palette;
import com.alvero.ae.tabs.TreeDataSource;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class HotSpotsPanel extends JPanel implements TreeDataSource<HotSpotNode> {
  @NotNull
  
  public static HotSpotsPanel create(@NotNull final ServiceComponent session, @NotNull final Observable<ProfilingSession> snapshots) {
    if (session == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshots == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    return new HotSpotsPanel(session, snapshots);
  }
  
  @NotNull
  private final ServiceComponent session;
  
  @NotNull
  private final ActionGroup<HotSpotNode> table;
  @NotNull
  private final Disposable subscription;
  
  
  private HotSpotsPanel(@NotNull final ServiceComponent session, @NotNull final Observable<ProfilingSession> snapshots) {
    super(new BorderLayout());
    if (session == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshots == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.session = session;
    ActionContexts.register(this, new MessageItem(ActionResources.hotSpotsIcon, "Hot spots"));
    // Starting with an empty model leaves the table valid before the first snapshot arrives.
    final TreeRowModel<HotSpotNode> rowModel = new TreeRowModel<HotSpotNode>(HotSpotNode.EMPTY);
    this.table = new ActionGroup<HotSpotNode>(rowModel, rowModel.getHeaderModel(), null, new Palette("CPU hot spots"));
    // With the root hidden, the hot spots show as top-level rows.
    this.table.setRootVisible(false);
    this.add(new TableScrollPane(this.table), "Center");
    MenuBinder.bindMenu(this.table, MenuFactory.buildSnapshotMenu(session));
    // A snapshot delivered during subscribe reaches onSnapshot before the lines below run. That is
    // harmless because onSnapshot only schedules work and does not touch the table.
    this.subscription = snapshots.subscribe(this::onSnapshot);
    // Actions on the selected row read the snapshot its hot spots were computed from.
    ActionContexts.register(this, MenuKeys.selectionKey, this::getSelectedSnapshot);
    new TableListener(this.table);
  }

  @Override
  public void removeNotify() {
    // Disposing before super.removeNotify stops new snapshots from starting computations. Futures
    // already running still reach showResult.
    ObservableUtils.disposeQuietly(this.subscription);
    super.removeNotify();
  }
  
  private void onSnapshot(@NotNull final ProfilingSession snapshot) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final ThreadPoolExecutor executor = this.session.getAppComponent().getExecutor();
    // computeHotSpots runs on the executor. showResult is posted through EventDispatch::runLater,
    // which acts as the event-thread Executor. An exception from either stage goes to the shared
    // uncaught handler. Each snapshot gets its own independent chain, so results show in the order
    // they finish.
    CompletableFuture.supplyAsync(() -> this.computeHotSpots(snapshot), executor).thenAcceptAsync(this::showResult, EventDispatch::runLater).exceptionally(SwingUtils2.getUncaughtHandler());
  }
  
  @Guarded
  private void showResult(@NotNull final HotSpotsResult result) {
    // This method is reached only through the runLater stage of onSnapshot, and the assertion
    // enforces that.
    Preconditions2.assertOnEventThread();
    if (result == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Columns are rebuilt for each result because their labels, the count column and the threshold
    // depend on that result's snapshot.
    this.table.update(result, this.buildColumns(result));
  }
  
  @Guarded
  @NotNull
  private ColumnSet<HotSpotNode> buildColumns(@NotNull final HotSpotsResult result) {
    Preconditions2.assertOnEventThread();
    if (result == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final ColumnSet<HotSpotNode> columns = new ColumnSet<HotSpotNode>();
    final ProfilingSession snapshot = result.getSnapshot();
    columns.add(HotSpotColumns.methodColumn(this.session.getIcons()));
    final ProfileData profile = snapshot.getContext();
    final String label;
    // A truncated or JFR profile titles the time column Samples with a sample-count tooltip, and
    // any other profile titles it Time (ms). Either way the values come from getTime.
    final boolean isSamplingProfile = (profile.isTruncated() || profile.isJfr());
    if (isSamplingProfile) {
      label = "Samples";
    }
    else {
      label = "Time (ms)";
    }
    final String description = isSamplingProfile ? "Number of stack samples that included the method" : "Time spent in the method and its subcalls";
    // The renderer draws getTime scaled by 0.001. Its threshold is the result's duration, which
    // computeHotSpots derives from the accumulated time total.
    final ThresholdRenderer<HotSpotNode> layout = new ThresholdRenderer<>(minTimeFilter());
    layout.setThreshold(result.getDuration());
    // This time column is the only column marked active here.
    columns.add(TreeColumn.<HotSpotNode>descending(label).setHeader(description).setLayout(layout).setComparator(Comparator.comparingLong(HotSpotNode::getTime)).setActive(true));
    // The count column goes last, and only when the snapshot has invocation counts.
    this.addCountColumn(snapshot, columns);
    if (columns == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return columns;
  }
  
  private void addCountColumn(@NotNull final ProfilingSession snapshot, @NotNull final ColumnSet<HotSpotNode> columns) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (columns == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // This must match the test computeHotSpots uses to add the count aggregation. Otherwise the
    // column would show counts that were never set and stay at zero.
    if (!this.hasInvocationCounts(snapshot)) {
      return;
    }
    // Tracing mode labels the column Count. The only other case that passes hasInvocationCounts,
    // sampling while recording, labels it Samples.
    final boolean isTraceProfile = snapshot.getCpuMode() == CpuProfilingMode.CPU_MODE_TRACING;
    columns.add(TreeColumn.<HotSpotNode>descending(isTraceProfile ? "Count" : "Samples").setHeader(isTraceProfile ? "Method invocation count" : "Sample count").setLayout(new ThresholdRenderer<>(HotSpotNode::getCount)).setComparator(Comparator.comparingLong(HotSpotNode::getCount)));
  }
  
  @Asserted
  @NotNull
  private HotSpotsResult computeHotSpots(@NotNull final ProfilingSession snapshot) {
    // The joins below block this thread, so the assertion keeps this method off the event thread.
    Preconditions2.assertNotOnEventThread();
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final FrameTable methodIndex = snapshot.getContext().getFrameTable();
    final CallTreeTimes collector = snapshot.getCallTreeTimes();
    final ArrayList<Aggregation<HotSpotNode>> specs = new ArrayList<Aggregation<HotSpotNode>>();
    // The time spec is AGGREGATE: it reads per-frame time from the collector and writes it through
    // setTime. The same spec goes alone to the accumulator and is the second argument to
    // withGroupings.
    final Aggregation<HotSpotNode> timeSpec = new Aggregation<>(GroupKind.AGGREGATE, collector::getFrameTime, HotSpotNode::getTime, HotSpotNode::setTime);
    specs.add(timeSpec);
    if (this.hasInvocationCounts(snapshot)) {
      // The count spec is OWN over frame samples. It is present only under the same condition that
      // adds the count column.
      specs.add(new Aggregation<>(GroupKind.OWN, collector::getFrameSamples, HotSpotNode::getCount, HotSpotNode::setCount));
    }
    // A raw array is used because Java cannot create generic arrays, and the zero-length argument
    // only fixes the element type.
    final Aggregation[] valueSpecs = specs.toArray(new Aggregation[0]);
    final ThreadPoolExecutor executor = this.session.getAppComponent().getExecutor();
    // the aggregate time totals are accumulated while the callees are ranked
    final CompletableFuture<Void> subtotalsFuture = CompletableFuture.runAsync(new CalleeAccumulator(methodIndex, new Aggregation[] { timeSpec }, null)::accumulate, executor).exceptionally(SwingUtils2.getUncaughtHandler());
    final CalleeRanker<HotSpotNode> ranker = new CalleeRanker<HotSpotNode>(snapshot).withFilter(CostCategory.CPU).withValueFunction(HotSpotNode::new).withGroupings(valueSpecs, timeSpec);
    final CompletableFuture<?> nodesFuture = CompletableFuture.supplyAsync(() -> ranker.topCallees(executor), executor).exceptionally(SwingUtils2.getUncaughtHandler());
    // This blocks until both tasks finish. Failures have already gone through the uncaught handler
    // attached to each future.
    CompletableFuture.allOf(subtotalsFuture, nodesFuture).join();
    // The duration is timeSpec.total divided by 1000.0 and then passed to Utils.toMillis. For
    // example, a total of 2,500,000 becomes 2500.0 before conversion.
    final HotSpotsResult result = new HotSpotsResult(snapshot).setNodes(((ArrayList<HotSpotNode>)nodesFuture.join()).toArray(HotSpotNode.EMPTY)).setDuration(Utils.toMillis(timeSpec.total / 1000.0));
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
  
  @Override
  @NotNull
  public JComponent getComponent() {
    if (this == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return this;
  }
  
  @Override
  @NotNull
  public ActionGroup<HotSpotNode> getTable() {
    final ActionGroup<HotSpotNode> table = this.table;
    if (table == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return table;
  }
  
  @NotNull
  private static LongGetter<HotSpotNode> minTimeFilter() {
    // Scaling time by 0.001 turns 5000 into about 5, and the time column's threshold renderer uses
    // these scaled values.
    final LongGetter<HotSpotNode> metric = ((LongGetter<HotSpotNode>)HotSpotNode::getTime).scale(0.001);
    if (metric == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return metric;
  }
  
  private boolean hasInvocationCounts(@NotNull final ProfilingSession snapshot) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final CpuProfilingMode cpuMode = snapshot.getCpuMode();
    // This is true for tracing, or for sampling while recording. Every other mode gets only the
    // time aggregation and time column.
    return cpuMode == CpuProfilingMode.CPU_MODE_TRACING || (cpuMode == CpuProfilingMode.CPU_MODE_SAMPLING && snapshot.isRecording());
  }
  @Nullable2
  private ProfilingSession getSelectedSnapshot() {
    // The rows are the HotSpotsResult shown (ActionGroup.update), which holds that snapshot.
    return ((Object) this.table.getRowModel() instanceof HotSpotsResult result) ? result.getSnapshot() : null;
  }
}
