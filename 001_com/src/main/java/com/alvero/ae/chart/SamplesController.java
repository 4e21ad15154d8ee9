/*
 * Builds and keeps in step the chart models of a set of sample views, each bound to a source that
 * turns one shared samples source into an axis. reload unions every binding's axis interval, picks
 * a new range with RangeUtils, builds each view's ChartConfig in parallel on computation threads,
 * then on the event queue stores the range, publishes the widest left-axis width and installs the
 * models before completing the caller's future. Hover hits, selections, navigator changes and
 * hover state from each attached view flow back through the observable fields, so a hover on one
 * view moves the markers on every view. Window and normalization changes must run on the event
 * thread; a normalization change starts a new reload of the last source.
 */
package com.alvero.ae.chart;

import com.alvero.ae.counter.Axis;
import com.alvero.ae.counter.AxisFactory;
import com.alvero.ui.chart.format.ValueFormatter;
import com.alvero.ae.aq.chart.TimeTick;
import com.alvero.annotations.Asserted;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableValue;
import com.alvero.support.Platform;
import com.alvero.support.Saver;
import com.alvero.support.Utils;
import com.alvero.ag.concurrent.TaskExecutor;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public final class SamplesController<SamplesSourceType, SampleType> {
  
  @NotNull
  private final HashMap<SampleView<SampleType>, Binding<SamplesSourceType, SampleType>> seriesByView = new HashMap<>();
  
  @Nullable2
  private SamplesSourceType currentSource;
  
  @NotNull
  private final ObservableValue<Optional<SampleRef<SampleType>>> selectedSample = ObservableValue.of(Optional.empty());
  
  /**
   * Non-live selections from any view are stored here and spread to every view by applyRange.
   */
  @NotNull
  private final ObservableValue<Interval> visibleRange = ObservableValue.of(Interval.empty());
  
  /**
   * Receives the widest measured left-axis width after each reload, so listeners can align other
   * components with the charts.
   */
  @NotNull
  private final PublishSubject<Integer> widthSubject = PublishSubject.create();
  
  // 15 minutes
  @NotNull
  private Selection window = Selection.ofLength(900000L);
  
  /**
   * Set on the event queue when a reload finishes, and narrowed by setWindow.
   */
  @NotNull
  private Range range = Range.empty();
  
  private boolean autoScaleEnabled = true;
  
  /**
   * When true, computeView plots each series smoothed by a three-point moving average instead of
   * the raw overlays.
   */
  private boolean normalized = true;
  
  {
    // Runs after the field initializers above, so both values exist; the subscriptions fan changes
    // out to whatever views are attached when each change fires.
    selectedSample.subscribe(this::onSelectionChanged);
    visibleRange.subscribe(this::applyRange);
  }
  
  /** Loads the samples of a new source into every view, as reload. */
  public void attach(@NotNull SamplesSourceType samplesSource, @NotNull CompletableFuture<?> doneFuture) {
    reload(samplesSource, doneFuture);
  }

  @Asserted
  public void reload(@NotNull SamplesSourceType samplesSource, @NotNull CompletableFuture<?> doneFuture) {
    // Must run off the event thread because each binding's supplySamples is called here
    // synchronously, once in computeCombinedRange and again in the parallel step.
    Preconditions2.assertNotOnEventThread();
    this.currentSource = samplesSource;
    
    // Union of each binding's first-to-last axis interval; with no views attached it stays empty.
    Interval availableRange = computeCombinedRange(samplesSource);
    boolean autoScale = getAutoScaleEnabled();
    
    // The new range is computed from the current range, window and auto-scale flag, but is stored
    // only when the event-queue step runs, so getRange returns the old range until then.
    Range newRange = RangeUtils.selectRange(range, autoScale, window, availableRange);
    
    Flowable.fromIterable(seriesByView.keySet())
        .parallel()
        .runOn(Schedulers.computation())
        .map(view -> {
          SampleSource<SamplesSourceType, SampleType> sampleSource = seriesByView.get(view).source;
          Axis<SampleType> axis = sampleSource.supplySamples(samplesSource);
          return computeView(axis, view, newRange);
        })
        .sequential()
        .collect(Collectors.toList())
        .observeOn(EventQueueScheduler.getInstance())
        .subscribe(values -> {
          this.range = newRange;
          // Every chart gets the same left-area width so plot areas line up, e.g. measured widths
          // 40 and 52 give all charts 52; with no views maxWidth yields -1, which TimelineView
          // treats as no override.
          int width = maxWidth(values);
          widthSubject.onNext(width);
          
          for (Saver<SampleView<SampleType>, ChartConfig<SampleType>> view : values) {
            view.getFirst().getChart().setHoverX(width);
            view.getFirst().setModel(view.getSecond());
          }
          syncToolkit();
          // The caller's future completes only after all models are installed and the toolkit sync
          // is posted.
          doneFuture.complete(null);
        });
  }
  
  private void syncToolkit() {
    // The sync is posted to the event queue and happens only on platforms that report needing it.
    if (Platform.current().needsToolkitSync()) {
      EventQueue.invokeLater(() -> Toolkit.getDefaultToolkit().sync());
    }
  }
  
  @NotNull
  public Observable<Integer> getWidthChanges() {
    return widthSubject;
  }
  
  @Guarded
  private int maxWidth(@NotNull List<Saver<SampleView<SampleType>, ChartConfig<SampleType>>> seriesForView) {
    Preconditions2.assertOnEventThread();
    // Starting at -1 makes an empty list yield -1 rather than a zero-width area.
    int result = -1;
    for (Saver<SampleView<SampleType>, ChartConfig<SampleType>> tuple : seriesForView) {
      SampleView<SampleType> view = tuple.getFirst();
      ChartConfig<SampleType> model = tuple.getSecond();
      
      Dimension size = view.getChart().getLeftAxis().measure(model);
      result = Math.max(result, size.width);
    }
    return result;
  }
  
  @NotNull
  private Saver<SampleView<SampleType>, ChartConfig<SampleType>> computeView(
      @NotNull Axis<SampleType> axis,
      @NotNull SampleView<SampleType> view,
      @NotNull Range newRange
  ) {
    // The flag is read once so that series choice for this view uses one value.
    boolean normalized = this.normalized;
    
    List<? extends SeriesBuilder<SampleType>> originSeries = view.getOverlays();
    final List<? extends SeriesBuilder<SampleType>> series;
    
    if (normalized) {
      // Smoothed copies are built here; the view's own overlays are left as they are.
      series = roundSampleValues(originSeries);
    }
    else {
      series = originSeries;
    }
    // Bounds come from the series that will be plotted, so smoothing can lower the top of the
    // scale.
    Interval valuesRange = computeRange(axis, series, view.getMode());
    
    // With value bounds 0..200 this sets breakpoints at 100 and 200 and labels at 0 and 200.
    ChartConfig<SampleType> chartConfig = view.getModel().build()
        .setSeries(series)
        .setAxis(axis)
        .setTicks(RangeUtils.buildTicks(axis, newRange))
        .setAnchor(newRange)
        .setBreakpoints(tickValues(valuesRange))
        .setLabels(labelsFor(view, valuesRange))
        .setBounds(valuesRange);
    
    return new Saver<>(view, chartConfig);
  }
  
  @NotNull
  private List<? extends SeriesBuilder<SampleType>> roundSampleValues(
      @NotNull List<? extends SeriesBuilder<SampleType>> series
  ) {
    List<SeriesBuilder<SampleType>> normalized = new ArrayList<>(series.size());
    for (SeriesBuilder<SampleType> sampleSeries : series) {
      normalized.add(
          sampleSeries.build()
              .setValueFunction(
                  sampleSeries.getValueFunction().movingAverage(3))
      );
    }
    return normalized;
  }
  
  @NotNull
  private List<TimeTick> labelsFor(
      @NotNull SampleView<?> view,
      @NotNull Interval valuesRange
  ) {
    ValueFormatter formatter = view.getFormatter();
    double lbValue = valuesRange.getMin();
    double ubValue = valuesRange.getMax();
    
    return List.of(
        new TimeTick(lbValue, formatter.format(lbValue)),
        new TimeTick(ubValue, formatter.format(ubValue))
    );
  }
  
  @NotNull
  private List<Double> tickValues(@NotNull Interval range) {
    // Midpoint and top only, e.g. 0..8 gives 4 and 8; the minimum gets no breakpoint.
    return List.of((range.getMin() + range.getMax()) / 2d, range.getMax());
  }
  
  @NotNull
  private Interval computeCombinedRange(@NotNull SamplesSourceType samplesSource) {
    Interval result = Interval.empty();
    for (Binding<SamplesSourceType, SampleType> series : seriesByView.values()) {
      Axis<SampleType> axis = series.source.supplySamples(samplesSource);
      result = result.union(rangeOf(axis));
    }
    return result;
  }
  
  @NotNull
  public static Interval rangeOf(@NotNull Axis<?> axis) {
    int size = axis.size();
    // The interval runs from the first to the last axis value; an empty axis gives an empty
    // interval, which union then contributes nothing beyond.
    return size == 0 ?
        Interval.empty() :
        Interval.of(axis.valueAt(0), axis.valueAt(size - 1));
  }
  
  @NotNull
  private Interval computeRange(
      @NotNull Axis<SampleType> axis,
      @NotNull List<? extends SeriesBuilder<SampleType>> seriesList,
      @NotNull ViewMode mode
  ) {
    // Starting at zero fixes the lower bound at 0 and keeps negative values from lowering the
    // scale; if nothing exceeds zero the top becomes 1 so the scale has height, and in NS mode a
    // positive maximum is ceiled to a long and then rounded up with roundUpToNice.
    double max = 0d;
    int size = axis.size();
    
    for (SeriesBuilder<SampleType> series : seriesList) {
      ValueFunction function = series.getValueFunction();
      for (int i = 0; i < size; i++) {
        max = Math.max(max, function.get(axis, i));
      }
    }
    if (max == 0d) {
      max = 1d;
    } else if (mode == ViewMode.NS) {
      max = RangeUtils.roundUpToNice(Utils.ceilToLong(max));
    }
    
    return Interval.of(0d, max);
  }
  
  public boolean isNormalized() {
    return normalized;
  }
  
  @Guarded
  public void setNormalized(boolean normalized) {
    Preconditions2.assertOnEventThread();
    // Only a real change reloads; the reload goes through TaskExecutor because reload asserts it
    // is off the event thread, and its fresh future has no waiter.
    if (this.normalized != normalized) {
      this.normalized = normalized;
      SamplesSourceType currentSource = this.currentSource;
      if (currentSource != null) {
        TaskExecutor.executeOnce(() -> reload(currentSource, new CompletableFuture<>()));
      }
    }
  }
  
  @NotNull
  public Range getRange() {
    return range;
  }
  
  @NotNull
  public Selection getWindow() {
    return window;
  }
  
  @Guarded
  public void setWindow(@NotNull Selection window) {
    Preconditions2.assertOnEventThread();
    // With auto-scale on and the current range ending at or before the new window's end, the
    // window is replaced by Selection.ofLength of the same length, the same form as the default
    // window.
    if (autoScaleEnabled && range.getBounds().getMax() <= window.getRange().getMax()) {
      window = Selection.ofLength(window.getRange().getLengthLong());
    }
    this.window = window;
    range = RangeUtils.limitRange(range, window);
    Interval view = range.getView();
    for (SampleView<SampleType> seriesView : seriesByView.keySet()) {
      ChartConfig<SampleType> model = seriesView.getModel();
      List<? extends TimeTick> ticks = model.getTicks();
      Interval oldRange = model.getAnchor().getView();
      // Ticks are rebuilt only when the visible length changes
      if (view.getLengthLong() != oldRange.getLengthLong()) {
        ticks = RangeUtils.buildTicks(model.getAxis(), range);
      }
      // The same model objects are updated in place and handed back through setModel so each view
      // picks up the new anchor and ticks.
      model.setAnchor(range);
      model.setTicks(ticks);
      
      seriesView.setModel(model);
    }
    syncToolkit();
  }
  
  @NotNull
  public ObservableValue<Interval> getVisibleRange() {
    return visibleRange;
  }
  
  private void applyRange(@NotNull Interval visibleRange) {
    for (SampleView<SampleType> view : seriesByView.keySet()) {
      view.setRange(visibleRange);
    }
  }
  
  public boolean getAutoScaleEnabled() {
    return autoScaleEnabled;
  }
  
  public void setAutoScaleEnabled(boolean autoScaleEnabled) {
    // Only stored; it is read at the next reload and setWindow.
    this.autoScaleEnabled = autoScaleEnabled;
  }
  
  @NotNull
  public Set<? extends SampleView<SampleType>> getViews() {
    // Returns the map's live key set, which changes as views are attached and detached.
    return seriesByView.keySet();
  }
  
  @NotNull
  public SampleSource<SamplesSourceType, SampleType> getSampleSource(@NotNull SampleView<SampleType> view) {
    return Preconditions2.requireNonNull(seriesByView.get(view)).source;
  }
  
  public void attach(@NotNull SampleView<SampleType> view, @NotNull SampleSource<SamplesSourceType, SampleType> source) {
    Preconditions2.requireFalse(seriesByView.containsKey(view));
    
    Disposable viewSubscription = view.getSelections()
        .subscribe(selection -> {
          Interval range = selection.getRange();
          // Live selections go straight to every view without touching visibleRange; other
          // selections are stored in visibleRange, whose subscriber applies them to all views.
          if (selection.isLive()) {
            applyRange(range);
          }
          else {
            visibleRange.set(range);
          }
        });
    
    Disposable hoverSubscription = view.getHoverHits()
        .subscribe(selectedSample::set);
    
    // Navigator selections shorter than 10,000 are dropped; longer ones become the new window
    // through setWindow, which expects the event thread.
    Disposable changesSubscription = view.getNavigator().changes()
        .filter(selection -> selection.getRange().getLength() >= 10_000)
        .subscribe(selection -> setWindow(Selection.ofRange(selection.getRange())));
    
    // Whenever a view reports being hovered, resetAutoScale hides the navigator of every view that
    // is not hovered.
    Disposable viewHoverSubscription = view.getHovered()
        .filter(x -> x)
        .subscribe(unused -> {
          resetAutoScale();
        });
    
    CompositeDisposable subscriptions = new CompositeDisposable(
        viewSubscription,
        hoverSubscription,
        changesSubscription,
        viewHoverSubscription
    );
    var binding = new Binding<>(source, subscriptions);
    seriesByView.put(view, binding);
  }
  
  public void detach(@NotNull SampleView<SampleType> view) {
    // Detaching a view that was never attached fails the non-null check; disposing the composite
    // ends all four subscriptions.
    Binding<SamplesSourceType, SampleType> series = Preconditions2.requireNonNull(seriesByView.remove(view));
    series.subscription.dispose();
  }
  
  @NotNull
  public Observable<Optional<SampleRef<SampleType>>> getSelectedSample() {
    return selectedSample;
  }
  
  private void onSelectionChanged(@NotNull Optional<SampleRef<SampleType>> selection) {
    // An empty selection becomes null, which clears the window and markers on every view.
    SampleRef<SampleType> samplePtr = selection.orElse(null);
    seriesByView.keySet()
        .forEach(view -> updateView(view, samplePtr));
  }
  
  private void updateView(@NotNull SampleView<SampleType> view, @Nullable2 SampleRef<SampleType> ref) {
    ChartConfig<SampleType> model = view.getModel();
    
    if (ref != null) {
      long pos = ref.getUptimeTs();
      
      Axis<SampleType> axis = view.getModel().getAxis();
      // A negative index means the position is not on this view's axis; the window and markers are
      // cleared and the method returns without calling repaint.
      int index = AxisFactory.indexAt(axis, pos);
      
      if (index < 0) {
        model.setWindow((SampleRef<SampleType>) null);
        model.setMarkers(List.of());
        return;
      }
      else {
        model.setWindow(new SampleRef<>(axis, index));
        List<? extends SeriesBuilder<SampleType>> series = model.getSeries();
        
        List<ChartConfig.Tick<SampleType>> hoverValues = new ArrayList<>(series.size());
        ValueFormatter formatter = view.getFormatter();
        
        // One marker per series, holding that series' value at the hovered index formatted with
        // the view's formatter.
        for (SeriesBuilder<SampleType> seriesBuilder : series) {
          ValueFunction<SampleType> function = seriesBuilder.getValueFunction();
          double value = function.get(axis, index);
          hoverValues.add(new ChartConfig.Tick<>(value, formatter.format(value), seriesBuilder));
        }
        model.setMarkers(hoverValues);
      }
    }
    else {
      model.setWindow((SampleRef<SampleType>) null);
      model.setMarkers(List.of());
    }
    
    view.repaint();
  }
  
  @Guarded
  private void resetAutoScale() {
    Preconditions2.assertOnEventThread();
    seriesByView.keySet()
        .forEach(key -> {
          if (!key.getHovered().get()) {
            key.setNavigatorVisible(false);
          }
        });
  }
  
  /**
   * Pairs a view's source with its subscriptions so detach can dispose them and reload can reach
   * the source.
   */
  private static final class Binding<SamplesSourceType, SampleType> {
    
    @NotNull
    private final SampleSource<SamplesSourceType, SampleType> source;
    
    @NotNull
    private final Disposable subscription;
    
    public Binding(@NotNull SampleSource<SamplesSourceType, SampleType> source, @NotNull Disposable subscription) {
      this.source = source;
      this.subscription = subscription;
    }
  }
}
