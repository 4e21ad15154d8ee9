/*
 * Coordinates a set of timeline panes, each registered with its own sample source, so that they
 * show one shared time window, selection, hovered point and right-axis width. loadSamples must run
 * off the EDT: it builds a new plot builder for every pane in parallel on the computation
 * scheduler, then installs them all together on the EDT and completes the caller's future. The
 * setters run on the EDT and change the installed builders in place. Selection, hit, scroll and
 * hover events from each pane come back through the subjects held here, and their subscribers
 * apply them to every registered pane. Panes are registered with addSeries and deregistered with
 * removeSeries, which disposes their event subscriptions.
 */
package com.alvero.chart;

import com.alvero.ak.ae.format.ValueFormat;
import com.alvero.ak.chart.LabeledValue;
import com.alvero.counters.CounterFunctions;
import com.alvero.counters.RecordList;
import com.alvero.executor.ConditionWaiter;
import com.alvero.rx.EdtScheduler;
import com.alvero.rx.ValueSubject;
import com.alvero.util2.Checks;
import com.alvero.util2.LabelPair;
import com.alvero.util2.MathUtils;
import com.alvero.support.Platform;
import com.alvero.util2.ThreadAsserts;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChartModel<SamplesSourceType, SampleType> {

  /**
   * Source from the most recent loadSamples call, and null before the first one; setAlignSamples
   * reloads from it.
   */
  private @Nullable SamplesSourceType currentSource;

  /**
   * Each registered pane maps to its sample source and one disposable holding the pane's four
   * event subscriptions. Its key set is the list of panes that every load, window change, range
   * change and point change reaches.
   */
  private final @NotNull HashMap<SampleTimelinePane<SampleType>, SourceEntry<SamplesSourceType, SampleType>> sourceEntries = new HashMap<>();
  /**
   * Hovered sample shared by all panes, with empty meaning no point; its constructor subscriber
   * sets or clears the cursor and annotations on every pane.
   */
  private final @NotNull ValueSubject<Optional<SampleCursor<SampleType>>> pointSubject = ValueSubject.of(Optional.empty());
  private final @NotNull ValueSubject<ValueRange> rangeSubject = ValueSubject.of(ValueRange.empty());
  /**
   * Emits the common right-axis width after each completed load; as a PublishSubject it does not
   * replay earlier widths to later subscribers.
   */
  private final @NotNull PublishSubject<Integer> widthSubject = PublishSubject.create();

  private @NotNull RangeSelection timeWindow = RangeSelection.last(900000L);
  /**
   * Window that was last applied to the panes; loadSamples clips the next window against it and
   * setTimeWindow resolves the new selection against it.
   */
  private @NotNull TimeRange viewport = TimeRange.empty();

  private boolean autoScale = true;

  /**
   * When true, every series is drawn and scaled through a 3-point moving average of its value
   * function.
   */
  private boolean alignSamples = true;

  public ChartModel() {
    // Both subscribers iterate sourceEntries when an emission arrives, so they reach only the
    // panes registered at that moment.
    this.pointSubject.subscribe(this::onPointChanged);
    this.rangeSubject.subscribe(this::applyRange);
  }

  /**
   * Must be called off the EDT. Each pane's plot is built in parallel on the computation
   * scheduler. The results are applied together on the EdtScheduler scheduler, which must be the
   * EDT because maxWidth asserts it. The future completes only after every pane has its new model.
   */
  public void loadSamples(@NotNull SamplesSourceType source, @NotNull CompletableFuture<?> future) {
    ThreadAsserts.assertNotOnEdt();
    this.currentSource = source;
    // Time bounds across every registered source, so one clipped window fits the data of all
    // panes.
    final ValueRange range = computeBounds(source);
    final TimeRange window = TickUtils.clipWindow(this.viewport, isAutoScale(), getTimeWindow(), range);
    // Worker threads read sourceEntries during the parallel map, so panes should not be added or
    // removed while a load is running. After sequential() the list order is not guaranteed, but
    // each result carries its own pane.
    Flowable
      .fromIterable(this.sourceEntries.keySet())
      .parallel()
      .runOn(Schedulers.computation())
      .map(pane -> buildSeries(this.sourceEntries.get(pane).source.supplySamples(source), pane, window))
      .sequential()
      .collect(Collectors.toList())
      .observeOn(EdtScheduler.getInstance())
      .subscribe(newSeries -> {
        // The viewport changes only when the results arrive, so setTimeWindow keeps seeing the old
        // window until the load finishes.
        this.viewport = window;
        // The width is measured against every new builder before any pane gets its model, so all
        // panes get the same axis width. With no panes the list is empty and the width stays -1,
        // which ChartView treats as no override.
        final int maxWidth = maxWidth(newSeries);
        this.widthSubject.onNext(maxWidth);
        for (LabelPair<SampleTimelinePane<SampleType>, PlotBuilder<SampleType>> entry: newSeries) {
          entry.getFirst().getView().setAxisWidthOverride(maxWidth);
          entry.getFirst().setModel(entry.getSecond());
        }
        syncToolkit();
        // The future completes on the EDT after every pane has its model; the toolkit sync is only
        // queued at this point.
        future.complete(null);
      });
  }

  /**
   * Only platforms that report needsToolkitSync get the sync. invokeLater queues it, so it runs
   * after the current EDT work.
   */
  private void syncToolkit() {
    if (Platform.current().needsToolkitSync()) {
      EventQueue.invokeLater(() -> Toolkit.getDefaultToolkit().sync());
    }
  }

  public @NotNull Observable<Integer> getWidthObservable() {
    return this.widthSubject;
  }

  private int maxWidth(@NotNull List<LabelPair<SampleTimelinePane<SampleType>, PlotBuilder<SampleType>>> newSeries) {
    ThreadAsserts.assertOnEdt();
    int maxWidth = -1;
    for (LabelPair<SampleTimelinePane<SampleType>, PlotBuilder<SampleType>> entry: newSeries) {
      // Each pane's right axis is measured with its new builder, not with the builder it still
      // shows.
      final int preferredWidth = entry.getFirst().getView().getRightAxis().measure(entry.getSecond()).width;
      maxWidth = Math.max(maxWidth, preferredWidth);
    }
    return maxWidth;
  }

  /**
   * Runs on a computation thread and returns the pane with a fresh builder derived from the pane's
   * current model. Ticks come from the window, and the vertical range, markers and labels come
   * from computeRange.
   */
  private @NotNull LabelPair<SampleTimelinePane<SampleType>, PlotBuilder<SampleType>> buildSeries(
    @NotNull RecordList<SampleType> sampleSet, @NotNull SampleTimelinePane<SampleType> pane, @NotNull TimeRange window
  ) {
    // The flag is read once, so the drawn series and the computed value range use the same
    // extractors.
    final boolean isAlignSamples = isAlignSamples();
    final List<? extends Series<SampleType>> series = pane.getSeries();
    final List<? extends Series<SampleType>> extractors = isAlignSamples ? alignSampleList(series) : series;
    final ValueRange range = computeRange(sampleSet, extractors, pane.getMode());
    PlotBuilder<SampleType> plotBuilder = pane.getModel()
      .build()
      .setSeries(extractors)
      .setSampleSet(sampleSet)
      .setMajorTicks(TickUtils.computeTicks(sampleSet, window))
      .setWindow(window)
      .setMarkerValues(buildGridValues(range))
      .setMinorTicks(buildLabels(pane, range))
      .setTimeRange(range);
    return new LabelPair<>(pane, plotBuilder);
  }

  /**
   * Each series is copied with its value function replaced by a 3-point moving average, so the
   * pane's own series list is left untouched.
   */
  private @NotNull List<? extends Series<SampleType>> alignSampleList(
    @NotNull List<? extends Series<SampleType>> series
  ) {
    final List<Series<SampleType>> result = new ArrayList<>(series.size());
    for (Series<SampleType> src : series) {
      result.add(src.copy().setValueFunction(src.getValueFunction().movingAverage(3)));
    }
    return result;
  }

  /**
   * Only two labels are produced, at the bottom and top of the value range. For a range of 0 to 1
   * the labels are the formatted 0 and 1.
   */
  private @NotNull List<LabeledValue> buildLabels(@NotNull SampleTimelinePane<?> pane, @NotNull ValueRange range) {
    final ValueFormat formatter = pane.getFormatter();
    final double min = range.getMin();
    final double max = range.getMax();
    return List.of(new LabeledValue(min, formatter.format(min)), new LabeledValue(max, formatter.format(max)));
  }

  /**
   * The grid markers are the midpoint and the top of the range; for 0 to 200 they are 100 and 200.
   */
  private @NotNull List<Double> buildGridValues(@NotNull ValueRange range) {
    return List.of((range.getMin() + range.getMax()) / 2, range.getMax());
  }

  /**
   * Union of the time bounds of each registered source's samples; with no panes the result stays
   * empty.
   */
  private @NotNull ValueRange computeBounds(@NotNull SamplesSourceType source) {
    ValueRange range = ValueRange.empty();
    for (SourceEntry<SamplesSourceType, SampleType> entry : this.sourceEntries.values()) {
      final RecordList<SampleType> samples = entry.source.supplySamples(source);
      range = range.union(boundsOf(samples));
    }
    return range;
  }

  public static @NotNull ValueRange boundsOf(@NotNull RecordList<?> recordList) {
    final int size = recordList.getSize();
    // Uses the end time of the first and last records. An empty list gives an empty range instead
    // of indexing.
    return size == 0 ? ValueRange.empty() : ValueRange.of(recordList.getEndTime(0), recordList.getEndTime(size - 1));
  }

  /**
   * The vertical range always starts at 0, and its top is the largest value any extractor yields
   * over all records. Because max starts at 0, negative values never lower it.
   */
  private @NotNull ValueRange computeRange(
    @NotNull RecordList<SampleType> recordList, @NotNull List<? extends Series<SampleType>> extractors, @NotNull ValueUnit mode
  ) {
    double max = 0;
    final int size = recordList.getSize();
    for (Series<SampleType> extractor : extractors) {
      final ValueExtractor functionSet = extractor.getValueFunction();
      for (int i = 0; i < size; i++) {
        max = Math.max(max, functionSet.get(recordList, i));
      }
    }
    // If every value is zero or there are no records, the top becomes 1, which keeps the scale
    // non-degenerate. In NS mode the top is rounded up to a whole number and then to a nice tick
    // value.
    if (max == 0) {
      max = 1;
    } else if (mode == ValueUnit.NS) {
      max = TickUtils.roundUpToNice(MathUtils.ceilToLong(max));
    }
    return ValueRange.of(0, max);
  }

  public boolean isAlignSamples() {
    return this.alignSamples;
  }

  /**
   * A no-op when the flag does not change. Otherwise the reload goes through
   * ConditionWaiter.runOnce rather than a direct call, because loadSamples asserts it is off the
   * EDT; its future is not kept.
   */
  public void setAlignSamples(boolean alignSamples) {
    ThreadAsserts.assertOnEdt();
    if (this.alignSamples == alignSamples) return;
    this.alignSamples = alignSamples;
    final SamplesSourceType source = this.currentSource;
    if (source != null) {
      ConditionWaiter.runOnce(() -> loadSamples(source, new CompletableFuture<>()));
    }
  }

  public @NotNull RangeSelection getTimeWindow() {
    return this.timeWindow;
  }

  public void setTimeWindow(@NotNull RangeSelection timeWindow) {
    ThreadAsserts.assertOnEdt();
    // With auto-scale on, a selection whose maximum reaches or passes the start bound of the
    // current viewport becomes a trailing window of the same length, so it keeps following new
    // data.
    if (this.autoScale && this.viewport.getStart().getMax() <= timeWindow.getRange().getMax()) {
      timeWindow = RangeSelection.last(timeWindow.getRange().getLengthAsLong());
    }
    this.timeWindow = timeWindow;
    this.viewport = TickUtils.resolveWindow(this.viewport, timeWindow);
    ValueRange range = this.viewport.getEnd();
    for (SampleTimelinePane<SampleType> pane: this.sourceEntries.keySet()) {
      final PlotBuilder<SampleType> model = pane.getModel();
      List<? extends LabeledValue> ticks = model.getMajorTicks();
      // Ticks are recomputed only when the window length changes. A pure pan of equal length, say
      // 60000 to 60000, reuses the existing ticks.
      if (range.getLengthAsLong() != model.getWindow().getEnd().getLengthAsLong()) {
        ticks = TickUtils.computeTicks(model.getSampleSet(), this.viewport);
      }
      model.setWindow(this.viewport);
      model.setMajorTicks(ticks);
      // The same builder instance is set again after it was changed in place, so the pane takes up
      // the new window and ticks.
      pane.setModel(model);
    }
    syncToolkit();
  }

  public @NotNull ValueSubject<ValueRange> getRangeObservable() {
    return this.rangeSubject;
  }

  /**
   * Subscriber of rangeSubject: pushes every selected value range to all registered panes.
   */
  private void applyRange(@NotNull ValueRange range) {
    for (SampleTimelinePane<SampleType> pane : this.sourceEntries.keySet()) {
      pane.setVisibleRange(range);
    }
  }

  public boolean isAutoScale() {
    return this.autoScale;
  }

  public void setAutoScale(boolean autoScale) {
    this.autoScale = autoScale;
  }

  public @NotNull Set<? extends SampleTimelinePane<SampleType>> getSeries() {
    // Returns the live key set, so it reflects later additions and removals.
    return this.sourceEntries.keySet();
  }

  public @NotNull SampleSource<SamplesSourceType, SampleType> getSourceOf(@NotNull SampleTimelinePane<SampleType> pane) {
    // Throws NullPointerException when the pane was never added or has been removed.
    return Objects.requireNonNull(this.sourceEntries.get(pane)).source;
  }

  /**
   * Registering a pane twice fails through Checks.fail. The four subscriptions are bundled so that
   * removeSeries can dispose them in one call.
   */
  public void addSeries(@NotNull SampleTimelinePane<SampleType> pane, @NotNull SampleSource<SamplesSourceType, SampleType> source) {
    if (this.sourceEntries.containsKey(pane)) {
      Checks.fail();
    }

    final Disposable rangeSub = pane.getSelectionEvents().subscribe(selection -> {
      final ValueRange range = selection.getRange();
      // Final and interim selections both go through rangeSubject, whose subscriber applies them.
      this.rangeSubject.set(range);
    });
    final Disposable pointSub = pane.getHitEvents().subscribe(this.pointSubject::set);
    // Scroll changes shorter than 3000 are ignored; longer ones become a custom time window
    // applied to all panes.
    final Disposable scrollSub = pane.getScrollBar().getChanges().filter(range -> range.getRange().getLength() >= 3000).subscribe(range -> {
      setTimeWindow(RangeSelection.custom(range.getRange()));
    });
    // Only the start of hovering (true) triggers hiding; the end of hovering is filtered out.
    final Disposable hoverSub = pane.getHovering().filter(hover -> hover).subscribe(hover -> {
      hideUnselected();
    });

    final CompositeDisposable subscriptions = new CompositeDisposable(rangeSub, pointSub, scrollSub, hoverSub);
    final SourceEntry<SamplesSourceType, SampleType> entry = new SourceEntry<>(source, subscriptions);
    this.sourceEntries.put(pane, entry);
  }

  /**
   * Removing an unregistered pane fails through Checks.fail. Otherwise the pane's subscriptions
   * are disposed, so its events stop reaching this model.
   */
  public void removeSeries(@NotNull SampleTimelinePane<SampleType> pane) {
    final SourceEntry<SamplesSourceType, SampleType> entry = this.sourceEntries.remove(pane);
    if (entry == null) {
      Checks.fail();
    }
    entry.subscription.dispose();
  }

  public @NotNull Observable<Optional<SampleCursor<SampleType>>> getPointObservable() {
    return this.pointSubject;
  }

  private void onPointChanged(@NotNull Optional<SampleCursor<SampleType>> optional) {
    final SampleCursor<SampleType> point = optional.orElse(null);
    this.sourceEntries.keySet().forEach(pane -> updatePoint(pane, point));
  }

  /**
   * Snaps the hovered timestamp to the nearest sample index in this pane's sample set. A negative
   * index, or no point, clears the cursor and annotations.
   */
  private void updatePoint(@NotNull SampleTimelinePane<SampleType> pane, @Nullable SampleCursor<SampleType> point) {
    final PlotBuilder<SampleType> model = pane.getModel();
    if (point == null) {
      model.setSampleFilter(null);
      model.setAnnotations(List.of());
    } else {
      final long ts = point.getUptimeTs();
      final RecordList<SampleType> sampleSet = pane.getModel().getSampleSet();
      final int index = CounterFunctions.findNearestIndex(sampleSet, ts);
      if (index < 0) {
        model.setSampleFilter(null);
        model.setAnnotations(List.of());
        return;
      } else {
        // ChartView reads this cursor to place and fill its tooltip.
        model.setSampleFilter(new SampleCursor<>(sampleSet, index));
        final List<? extends Series<SampleType>> series = model.getSeries();
        final ArrayList<PlotBuilder.Annotation<SampleType>> annotations = new ArrayList<>(series.size());
        final ValueFormat formatter = pane.getFormatter();
        for (Series<SampleType> extractor : series) {
          // Each series gets one annotation with its value at the snapped index, formatted by the
          // pane's formatter.
          final double value = extractor.getValueFunction().get(sampleSet, index);
          final String label = formatter.format(value);
          annotations.add(new PlotBuilder.Annotation<>(value, label, extractor));
        }
        model.setAnnotations(annotations);
      }
    }
    pane.repaint();
  }

  /**
   * Pairs a pane's sample source with the disposable for all of that pane's event subscriptions.
   */
  private static final class SourceEntry<SamplesSourceType, SampleType> {

    private final @NotNull SampleSource<SamplesSourceType, SampleType> source;
    private final @NotNull Disposable subscription;

    public SourceEntry(
      @NotNull SampleSource<SamplesSourceType, SampleType> source, @NotNull Disposable subscription
    ) {
      this.source = source;
      this.subscription = subscription;
    }
  }

  /**
   * Runs on the EDT when any pane starts hovering, and hides the scroll bar of every pane that is
   * not hovered.
   */
  private void hideUnselected() {
    ThreadAsserts.assertOnEdt();
    this.sourceEntries.keySet().forEach(pane -> {
      if (!pane.getHovering().get()) {
        pane.setScrollBarVisible(false);
      }
    });
  }
}
