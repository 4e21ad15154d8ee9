/*
 * Keeps the thread-state timeline in step with incoming profiling sessions and the chosen time
 * window. Each session from the observable is handed to the common ForkJoinPool, where refresh
 * groups every sample's thread states into one TimelineModel per thread, keeps the visible ones
 * and gives them to the view as an AsyncTreeTable. The new viewport is then applied on the event
 * thread. setRange runs on the event thread, fed by ruler drags of at least 10,000 units or by the
 * toolbar, and pushes the limited viewport to the ruler and to each row. The session, filters,
 * selection and visible range are fields read and written from both the worker and the event
 * thread.
 */
package com.alvero.ae.timeline;

import app.hash.IntObjectMap;

import com.alvero.annotations.Asserted;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.protocol.generated.ThreadProfilingRecordProto;
import com.alvero.protocol.generated.ThreadStateProto;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.PreferenceStore;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.snapshot.ThreadProfilingTable;
import com.alvero.snapshot.ThreadTable;
import com.alvero.support.EventDispatch;
import com.alvero.support.Utils;
import com.alvero.ae.chart.Range;
import com.alvero.ae.chart.Interval;
import com.alvero.ae.chart.RangeUtils;
import com.alvero.ae.chart.Selection;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.grid.ColumnGrid;
import com.alvero.grid.Node;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Predicate;

public final class HotSpotController {

  @NotNull
  private final ThreadStatesPanel view;
  @NotNull
  private final BooleanPreference hotSpotsSetting;
  @NotNull
  private ProfilingSession snapshot = ProfilingSession.getDefault();
  @Nullable2
  private final Disposable snapshotSubscription;
  @Nullable2
  private final Disposable selectionSubscription;
  // last 15 minutes
  @NotNull
  private Selection range = Selection.lastOf(900_000L);
  /**
   * Lower interval is the outer bound that toolbar zooming is clamped to; the upper interval is
   * the window being shown.
   */
  @NotNull
  private Range visibleRange = Range.getDefault();
  /**
   * When on, a selection reaching the right end of the bounds is turned into a trailing "last N"
   * selection so the view follows new data.
   */
  private boolean autoscroll = true;
  @NotNull
  private Predicate<ThreadInfo> filter = Utils.alwaysTrue();
  @NotNull
  private ThreadFilter stateFilter = (thread, state) -> true;

  public HotSpotController(@NotNull PreferenceStore settings,
                           @NotNull Observable<ProfilingSession> observable,
                           @NotNull ThreadStatesPanel threadStates
  ) {
    view = threadStates;

    hotSpotsSetting = new BooleanPreference(settings, "threads.hot-spots", true);

    TimelinePresenter threads = view.getThreadTree();
    threads.setCompact(hotSpotsSetting.getValue());

    // Ruler selections shorter than 10,000 are dropped, the same floor the toolbar's zoom-in
    // keeps.
    selectionSubscription =
        threads.getTimeRuler()
               .getChanges()
               .filter(s -> s.getUpper().getLength() >= 10_000.0)
               .subscribe(it -> setRange(Selection.custom(it.getUpper())));

    // Sessions are moved onto the common pool because onSnapshot and refresh assert they are not
    // on the event thread.
    snapshotSubscription =
        observable.subscribe(it -> ForkJoinPool.commonPool().execute(() -> onSnapshot(it)));
  }

  @NotNull
  private TimelinePresenter getView() {
    return view.getThreadTree();
  }

  public void dispose() {
    ObservableUtils.disposeQuietly(snapshotSubscription);
    ObservableUtils.disposeQuietly(selectionSubscription);
  }

  /**
   * refresh must not run on the event thread, so the rebuild is queued on the common pool instead
   * of running here.
   */
  void setFilter(@NotNull Predicate<ThreadInfo> filter, @NotNull ThreadFilter stateFilter) {
    this.filter = filter;
    this.stateFilter = stateFilter;
    ForkJoinPool.commonPool().execute(this::refresh);
  }

  public boolean isHotSpots() {
    return getView().isHotSpots();
  }

  /**
   * The value is saved in the preference so the constructor can restore compact mode next time,
   * and is applied to the view at once.
   */
  public void setHotSpots(boolean value) {
    hotSpotsSetting.setValue(value);
    getView().setCompact(value);
  }

  public boolean isAutoscroll() {
    return autoscroll;
  }

  public void setAutoscroll(boolean value) {
    autoscroll = value;
  }

  @Asserted
  private void onSnapshot(@NotNull ProfilingSession it) {
    Preconditions2.assertNotOnEventThread();
    snapshot = it;
    refresh();
  }

  @NotNull
  public Range getVisibleRange() {
    return visibleRange;
  }

  @NotNull
  public Selection getRange() {
    return range;
  }

  @Guarded
  public void setRange(@NotNull Selection newRange) {
    Preconditions2.assertOnEventThread();

    // Example: autoscroll on, bounds ending at 1,000 and a new range ending at 1,200 give
    // showLast, so the selection becomes lastOf its own length.
    boolean showLast = autoscroll && visibleRange.getLower().getMax() <= newRange.getRange().getMax();
    if (showLast) {
      newRange = Selection.lastOf(newRange.getRange().getLengthLong());
    }

    range = newRange;
    TimelinePresenter view = getView();
    ColumnGrid<TimelineModel> threadTable = view.getThreadTable();
    visibleRange = RangeUtils.limitRange(visibleRange, newRange);
    view.getTimeRuler()
        .setViewport(visibleRange);
    // Each row model holds its own viewport, so every row must be updated before the repaint or
    // rows would draw the old window.
    for (Node row : threadTable.getModel().getRows()) {
      TimelineModel nodes = (TimelineModel) row.getValue();
      nodes.setViewport(visibleRange);
    }
    view.getThreadTableView().getComponent()
        .repaint();
  }

  @Asserted
  public void refresh() {
    Preconditions2.assertNotOnEventThread();

    // Fields are copied once so a whole rebuild uses one session and one pair of filters even if
    // they are replaced meanwhile.
    ProfilingSession snapshot = this.snapshot;
    Predicate<ThreadInfo> filter = this.filter;
    ThreadFilter stateFilter = this.stateFilter;

    // One model per agent thread id, filled as samples are scanned.
    IntObjectMap<TimelineModel> existing = new IntObjectMap<>();

    ThreadProfilingTable profiler = snapshot.getTimeline();
    ThreadTable threadTable = snapshot.getThreadTable();

    int size = profiler.getSampleCount();

    // With samples, min and max start at the extremes; if every record has no states they stay
    // inverted and are reset below.
    long minTs = size > 0 ? Long.MAX_VALUE : 0;
    long maxTs = size > 0 ? Long.MIN_VALUE : 0;
    for (int j = 0; j < size; j++) {
      ThreadProfilingRecordProto record = profiler.getSample(j);
      List<ThreadStateProto> states = record.getThreadStateList();
      // Records without thread states do not widen the time extent.
      if (states.isEmpty()) continue;

      long ts = record.getUptimeTs();
      minTs = Math.min(minTs, ts);
      maxTs = Math.max(maxTs, ts);
      for (int n = 0, k = states.size(); n < k; n++) {
        ThreadStateProto it = states.get(n);
        int agentThread = it.getThread();
        ThreadInfo thread = threadTable.get(agentThread);
        // Threads rejected by the filter get no model, so they never become rows.
        if (!filter.test(thread)) {
          continue;
        }

        TimelineModel nodes = existing.get(agentThread);
        if (nodes == null) {
          nodes = new TimelineModel(this, snapshot, thread);
          existing.put(agentThread, nodes);
        }

        // The sample index j is kept with the state so the model can refer back to the sample.
        nodes.addSample(new SampleTrack(j, it));
      }
    }

    // Example: all records empty leaves minTs at Long.MAX_VALUE and maxTs at Long.MIN_VALUE, so
    // the extent falls back to 0..0.
    if (minTs > maxTs) {
      minTs = 0;
      maxTs = 0;
    }
    Interval snapshotRange = Interval.of(minTs, maxTs);
    Range newRange = RangeUtils.selectRange(
        visibleRange, isAutoscroll(), range, snapshotRange
    );

    ArrayList<TimelineModel> rows = new ArrayList<>(existing.size());
    // The state filter decides visibility; models that end up hidden are left out of the rows.
    existing.forEachValue(model -> {
      model.setViewport(newRange);
      model.setVisibilityFilter(stateFilter);
      model.updateVisibility();
      if (model.isVisible()) {
        rows.add(model);
      }
    });

    AsyncTreeTable tree = AsyncTreeTable.<TimelineModel>create()
                                        .setRowSupplier(() -> rows)
                                        .setKeyExtractor(it -> {
                                          TimelineModel nodes = it.getValue();
                                          return nodes.getThread();
                                        })
                                        .setPayload(snapshot);

    TimelinePresenter view = getView();
    view.setFilter(filter);
    view.setStateSource(tree);

    // visibleRange is written on the event thread, where setRange also reads and writes it.
    EventDispatch.runLater(() -> {
      visibleRange = newRange;
      getView().getTimeRuler().setViewport(visibleRange);
    });
  }
}
