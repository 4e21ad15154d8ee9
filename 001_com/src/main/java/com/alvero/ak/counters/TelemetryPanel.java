/*
 * Builds the telemetry view as a vertical split. The top holds the chart options and the legend
 * view in a scroll wrapper, and the bottom holds a stack-trace hint panel with threads and
 * estimation components. Snapshot updates arrive on the EDT. Each one updates the counter model,
 * reloads the tree, pushes the snapshot into stateSubject, starts record loading and refreshes the
 * subtitle. Range changes from the chart also fold into stateSubject, which drives the threads
 * panel. Clearing the selection sets an empty range. DataLoadingPanel shows the content according
 * to the telemetry mode and whether any thread has more than one sample. removeNotify tears down
 * the subscriptions and trackers.
 */
package com.alvero.ak.counters;

import com.alvero.chart.ChartModel;
import com.alvero.chart.ValueRange;
import com.alvero.ak.allocation.CpuEstimationPanel;
import com.alvero.ak.table.SelectionWatcher;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.DataLoadingPanel;
import com.alvero.ui.Dimens;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.LoadStateMonitor;
import com.alvero.ui.ModeStatusTracker;
import com.alvero.ui.Padding;
import com.alvero.ui.SplitPanel;
import com.alvero.ui.StackTraceHintPanel;
import com.alvero.ui.ToolbarPanel;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.scroll.PanelWrapper;
import com.alvero.ak.threadfilter.ThreadsPanel;
import com.alvero.statistics.UsageStatistics;
import com.alvero.util2.MathUtils;
import com.alvero.support.StringUtils;
import com.alvero.util2.ThreadAsserts;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.ThreadEntry;
import com.alvero.graph.ThreadProfilingTable;
import com.alvero.counters.ClearSelectionAction;
import com.alvero.counters.CounterFunctions;
import com.alvero.executor.ConditionWaiter;
import com.alvero.rx.Disposables;
import com.alvero.rx.EdtScheduler;
import com.alvero.rx.ValueSubject;
import com.alvero.ak.threadfilter.ViewState;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.ProfilingModeTableProto;
import com.alvero.protocol.generated.TelemetryMode;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.awt.BorderLayout;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Show system counters.
 */
public final class TelemetryPanel extends JPanel {
  @NotNull
  public static final String TITLE = "Telemetry";
  @NotNull
  private final CounterTreeProvider model;
  @NotNull
  private final SplitPanel layout = new SplitPanel(SplitPanel.Orientation.TOP_AND_BOTTOM);
  @NotNull
  private final ModeStatusTracker<TelemetryMode> telemetryMode;
  @NotNull
  private final LoadStateMonitor filteredSource;
  @NotNull
  private final ToolbarPanel toolWindow;
  /**
   * Starts completed, so callers of getPendingFuture see a finished future before any snapshot
   * arrives. onSnapshot replaces it with a new future for each snapshot and passes that future to
   * loadRecords.
   */
  private CompletableFuture<?> pendingFuture = CompletableFuture.completedFuture(null);
  @Nullable
  private final CompositeDisposable disposables = new CompositeDisposable();
  @NotNull
  private final CounterTreePanel presenter;
  @NotNull
  private final LegendView panel;
  /**
   * The default value means getValue is never null, which the requireNonNull in currentState
   * relies on. Every update copies the current state and changes one field, so the snapshot and
   * the range never overwrite each other.
   */
  @NotNull
  private final BehaviorSubject<ViewState> stateSubject =
          BehaviorSubject.createDefault(
            ViewState.create().setSnapshot(ProfilingContext.getInstance()).setThread(MathUtils.defaultThread())
          );

  public TelemetryPanel(@NotNull final AppComponent2 appComponent, @NotNull final Database database, @NotNull final Observable<ProfilingContext> snapshotUpdates, final boolean visible) {
    super(new BorderLayout());
    if (appComponent == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (database == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (snapshotUpdates == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    UsageStatistics.withClassName(this);
    ComponentContextFactory.putItem(this, new ActionInfo(ActionKind.TELEMETRY, TITLE));

    this.model = new CounterTreeProvider(appComponent, snapshotUpdates);
    this.layout.setDefaultProportion(0.64);

    this.presenter = new CounterTreePanel(this.model);
    this.toolWindow = createToolWindow();
    // The visible flag also decides below whether the pulse overlay is installed.
    this.toolWindow.getSplitPane().setVisible(visible);

    final ChartModel recordSource = this.model.getRecordSource();
    final ChartOptionsPanel chartOptions = new ChartOptionsPanel(recordSource, appComponent.getThreadPool(), this.presenter);

    this.panel = new LegendView(this.presenter.getVisibleNodes(), recordSource.getWidthObservable());
    final JPanel content;
    // Only when visible is the legend view wrapped in a JLayer with a PulseOverlay. Otherwise it
    // is added directly and selection draws no pulse.
    if (visible) {
      final JLayer<LegendView> layer = new JLayer<>(this.panel);
      layer.setUI(new PulseOverlay(this.panel));
      final JPanel layerPanel = new JPanel(new BorderLayout());
      layerPanel.add(layer);
      content = layerPanel;
    }
    else {
      content = this.panel;
    }
    final PanelWrapper scroll = new PanelWrapper(content);
    scroll.overlayEnabled = true;

    final GridBuilder chartPanel = new GridBuilder(1);
    chartPanel.addWide(chartOptions).gap(Dimens.scaled(0.25)).leftGap(Dimens.scaled(0.25))
      .bottomGap(Dimens.scaled(0.25)).rightGap(Dimens.scaled(0.25));
    chartPanel.addWide(new Padding());
    chartPanel.addNarrow(scroll);

    this.layout.setFirstComponent(chartPanel.build());

    final ValueSubject<ValueRange> rangeObservable = recordSource.getRangeObservable();
    // Each range change becomes a new ViewState whose setSort field holds that range, so the
    // threads panel sees both the range and the latest snapshot.
    rangeObservable.subscribe((Consumer<ValueRange>) range -> this.stateSubject.onNext(
            currentState().copy().setSort(range))
    );

    final StackTraceHintPanel traceHintPanel = new StackTraceHintPanel(appComponent);
    traceHintPanel.bindViewState(rangeObservable);

    // Setting an empty range flows through the subscription above into stateSubject. The threads
    // panel, the estimation panel and the Escape key all share this action.
    final Runnable clearSelectionAction = () -> {
      rangeObservable.set(ValueRange.empty());
    };

    final ThreadsPanel traceComponent = new ThreadsPanel(appComponent, false);
    traceComponent.observeState(this.stateSubject);
    traceComponent.setClearSelectionAction(clearSelectionAction);

    traceHintPanel.setTraceComponent(traceComponent);
    traceHintPanel.setEstimationComponent(
            CpuEstimationPanel.create(appComponent, database, rangeObservable, clearSelectionAction)
    );

    this.layout.setSecondComponent(traceHintPanel);

    ClearSelectionAction.bindEscapeKey(this.layout, clearSelectionAction);

    // Keeps the legend view in step with tree selection. findVisibleNode returns null for items
    // with no visible node, and then nothing is scrolled.
    new SelectionWatcher(this.presenter.getTree()) {
      protected void selectItem(@Nullable final LegendItem item) {
        final CounterLeafNode counterLeafPresenter = TelemetryPanel.this.presenter.findVisibleNode(item);
        if (counterLeafPresenter != null) {
          TelemetryPanel.this.panel.scrollToItem(counterLeafPresenter);
        }
      }

      @Override
      protected void onSelectionChanged(@Nullable final Object item) {
        selectItem((LegendItem) item);
      }
    };

    // Added to the composite so that removeNotify ends it. Observing on EdtScheduler satisfies the
    // EDT assertion in onSnapshot.
    this.disposables.add(
      snapshotUpdates
        .observeOn(EdtScheduler.getInstance())
        .subscribe(this::onSnapshot)
    );

    // Maps the profiling-mode table to a single flag that is true for any telemetry mode other
    // than TELEMETRY_MODE_OFF.
    this.telemetryMode = ModeStatusTracker.createMapped(
      database,
      ProfilingModeTableProto::getTelemetryMode,
      mode -> mode != TelemetryMode.TELEMETRY_MODE_OFF
    );

    // Data counts as present as soon as one thread has more than one sample. Sample counts 1, 1, 3
    // return true at the third thread, while an empty thread list or counts all at 1 or below
    // return false.
    this.filteredSource = LoadStateMonitor.create(
      this.telemetryMode,
      snapshotUpdates,
      state -> {
        for (final ThreadEntry thread : state.getState().getThreads()) {
          if (thread.getSampleCount() > 1) {
            return true;
          }
        }
        return false;
      }
    );

    add(DataLoadingPanel.create(this.filteredSource, this.toolWindow), BorderLayout.CENTER);
    this.toolWindow.getHeader().bindRunningStates(this.telemetryMode.getRunningStates());
  }

  @NotNull
  private ViewState currentState() {
    return Objects.requireNonNull(this.stateSubject.getValue());
  }

  @NotNull
  public CounterTreePanel getPresenter() {
    return this.presenter;
  }

  @NotNull
  public CompletableFuture<?> getPendingFuture() {
    return this.pendingFuture;
  }

  // region widgets
  @NotNull
  private ToolbarPanel createToolWindow() {
    final ToolbarPanel w = new ToolbarPanel();
    w.getHeader().setTitle(TITLE);
    final JComponent component = this.presenter.getChartView();
    w.getSplitPane().setComponent(component);
    w.getButtonComponents().setMainComponent(this.layout);
    return w;
  }

  // endregion
  public void filterCounters(@NotNull final Predicate<CounterDefinitionRecordProto> filter) {
    if (filter == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.model.filterCounters(filter);
  }

  public void setRecording(final boolean isRecording) {
    this.model.setRecording(isRecording);
  }

  /**
   * The order matters. The new future is stored before loading starts, so getPendingFuture matches
   * this snapshot. The model is updated before the tree reload and before updateTitle, which both
   * read the model.
   */
  private void onSnapshot(@NotNull final ProfilingContext state) {
    if (state == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ThreadAsserts.assertOnEdt();

    final CompletableFuture<?> future = new CompletableFuture<>();
    this.pendingFuture = future;
    this.model.update(state);
    this.presenter.getTree().reload();
    this.stateSubject.onNext(currentState().copy().setSnapshot(state));

    ConditionWaiter.runOnce(() -> this.model.getRecordSource().loadRecords(state, future));

    updateTitle();
  }

  private void updateTitle() {
    // The subtitle text comes from the row count of the counter table in the model's current
    // snapshot.
    final String metricName = StringUtils.pluralize(this.model.getSnapshot().getCounterTable().getRowCount(), "metric");
    this.toolWindow.getHeader().setSubtitle(metricName);
  }

  @Override
  public void removeNotify() {
    // Disposes the snapshot subscription, the mode tracker and the load monitor before the
    // component leaves the hierarchy.
    Disposables.disposeQuietly(this.disposables);
    this.telemetryMode.dispose();
    this.filteredSource.dispose();
    super.removeNotify();
  }

  /**
   * A negative index from findNearestIndex leaves the selection unchanged. Otherwise a point range
   * at that row's uptime timestamp is set, which reaches stateSubject through the range
   * subscription.
   */
  public void selectRecordAt(final long timestampMs) {
    final ThreadProfilingTable thread = this.model.getSnapshot().getThreadTable();
    final int index = CounterFunctions.findNearestIndex(thread, timestampMs);
    if (index >= 0) {
      final long uptime = thread.getUptimeTimestamp(index);
      this.model.getRecordSource().getRangeObservable().set(ValueRange.ofPoint(uptime));
    }
  }
}
