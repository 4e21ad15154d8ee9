/*
 * Hosts a chart view and a slider in one layered pane and turns mouse input into model changes and
 * event streams. The wheel either pans the visible range inside its outer bounds or, with control
 * held, zooms around the pointer, and posts the result to the slider's change stream. Hover over
 * the plot finds the nearest sample and emits it on the hit stream. A left press, drag and release
 * emit a selection that starts at the nearest sample. The hovering subject shows the slider at
 * once and hides it a second after the pointer leaves.
 */
package com.alvero.chart;

import com.alvero.counters.CounterFunctions;
import com.alvero.counters.RecordList;
import com.alvero.export.ExportSection;
import com.alvero.ak.ae.format.ValueFormat;
import com.alvero.rx.EdtScheduler;
import com.alvero.rx.ValueSubject;
import com.alvero.ui.Dimens;
import com.alvero.ui.WheelUtil;
import com.alvero.util2.Checks;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.swing.JLayeredPane;
import javax.swing.Painter;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SampleTimelinePane<SampleType> extends JLayeredPane {
  /**
   * Replaced by setModel, which also passes the new window to the slider and the view.
   */
  private @NotNull PlotBuilder<SampleType> sampleModel = new PlotBuilder<>();
  private @NotNull List<? extends Series<SampleType>> series = List.of();

  private final @NotNull ChartView<SampleType> view;

  private @NotNull ExportSection colorScheme = ExportSection.EMPTY;
  private @NotNull ValueFormat formatter = Double::toString;
  /**
   * Emits an empty Optional when the pointer leaves the plot rectangle or no sample is found near
   * it.
   */
  private final @NotNull PublishSubject<Optional<SampleCursor<SampleType>>> hitSubject =
    PublishSubject.create();
  private final @NotNull PublishSubject<RangeChangeEvent> selectionSubject = PublishSubject.create();

  private final @NotNull SliderComponent scrollBar = new SliderComponent();

  private @NotNull ValueUnit mode = ValueUnit.UNKNOWN;

  /**
   * True while the pointer is over the view or the slider; it drives the slider's visibility.
   */
  private final @NotNull ValueSubject<Boolean> hovering = ValueSubject.of(false);

  public SampleTimelinePane() {
    view = new ChartView<>(sampleModel, scrollBar);
    // The constraint is the current component count used as the layer, so the view sits on layer 0
    // and the slider on layer 1, above it.
    add(view, getComponentCount(), 0);
    add(scrollBar, getComponentCount(), 0);

    // Without this mask, processMouseWheelEvent would only be called once a wheel listener had
    // been added.
    enableEvents(AWTEvent.MOUSE_WHEEL_EVENT_MASK);

    final @NotNull SelectionMouseListener selectionListener = new SelectionMouseListener();
    view.addMouseListener(selectionListener);
    view.addMouseMotionListener(selectionListener);

    hovering.filter(v -> v).observeOn(EdtScheduler.getInstance()).subscribe(v -> setScrollBarVisible(true));

    // Hiding waits until no further false value has arrived for one second, then rereads hovering.
    // Moving from the view onto the slider sends false and then true, so the slider stays visible.
    hovering.filter(v -> !v)
      .debounce(1L, TimeUnit.SECONDS)
      .observeOn(EdtScheduler.getInstance())
      .subscribe(v -> setScrollBarVisible(hovering.get()));

    final MouseAdapter hoverListener = new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent e) {
        hovering.set(true);
      }

      @Override
      public void mouseExited(MouseEvent e) {
        hovering.set(false);
      }
    };

    view.addMouseListener(hoverListener);
    scrollBar.addMouseListener(hoverListener);
    // The slider stays hidden until the first hover.
    scrollBar.setVisible(false);
  }

  public @NotNull PlotBuilder<SampleType> getModel() {
    return sampleModel;
  }

  public void setModel(@NotNull final PlotBuilder<SampleType> v) {
    sampleModel = v;
    scrollBar.setRange(v.getWindow());
    view.setModel(v);
    repaint();
  }

  public @NotNull SliderComponent getScrollBar() {
    return scrollBar;
  }

  public @NotNull ValueFormat getFormatter() {
    return formatter;
  }

  public @NotNull SampleTimelinePane<SampleType> setFormatter(@NotNull final ValueFormat v) {
    formatter = v;
    return this;
  }

  public @NotNull ValueUnit getMode() {
    return mode;
  }

  public SampleTimelinePane<SampleType> setMode(@NotNull final ValueUnit v) {
    mode = v;
    return this;
  }

  public @NotNull Observable<Optional<SampleCursor<SampleType>>> getHitEvents() {
    return hitSubject;
  }

  public @NotNull ValueSubject<Boolean> getHovering() {
    return hovering;
  }

  @Override
  protected void processMouseWheelEvent(MouseWheelEvent event) {
    // Plain scrolling goes to an ancestor, so an enclosing scroll pane still scrolls.
    if (WheelUtil.isPlainScroll(event)) {
      WheelUtil.forwardToAncestor(event);
      return;
    }

    double diff_ct;
    final LinearScale scale = view.getHorizontalScale();
    {
      // This is the value span of one scaled pixel times the wheel rotation. For example, 50 units
      // per pixel, rotation 1.0 and a unit scroll amount of 3 give 150.
      diff_ct = (scale.valueAt(Dimens.scaled(1.0)) - scale.valueAt(0))
        * event.getPreciseWheelRotation();
      if (event.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
        diff_ct *= event.getScrollAmount();
      }
    }

    // The window's end range is used as the visible range and its start range as the outer bounds.
    final TimeRange window = sampleModel.getWindow();
    final ValueRange current = window.getEnd();
    final ValueRange bounds = window.getStart();

    double start;
    double end;
    if (WheelUtil.isControlScroll(event)) {
      // control + scroll-wheel -> zoom

      final double hoveredTime =
        scale.valueAtFractional(SwingUtilities.convertPoint(this, event.getX(), event.getY(), view)
          .getX());

      // A positive delta widens the range by 19%; zero or a negative delta narrows it. The hovered
      // time stays fixed: with a visible range of 0..1000, hovered time 400 and factor 1.19, the
      // new range is -76..1114 before clamping.
      final double factor = diff_ct > 0 ? 1.19 : 0.81;

      start = hoveredTime - ((hoveredTime - current.getMin()) * factor);
      end = hoveredTime + ((current.getMax() - hoveredTime) * factor);
    } else {
      // scroll-wheel -> move window
      if (diff_ct < 0) {
        // Panning stops at the bounds. If the range already sits at that edge, nothing is emitted.
        start = Double.max(bounds.getMin(), current.getMin() + diff_ct);
        if (current.getMin() == start) {
          return;
        }
        // Panning keeps the current length, so only the position changes.
        end = start + current.getLength();
      } else {
        end = Double.min(bounds.getMax(), current.getMax() + diff_ct);
        if (current.getMax() == end) {
          return;
        }
        start = end - current.getLength();
      }
    }

    // Clamping mainly trims a zoomed-out range to the bounds.
    start = Double.max(bounds.getMin(), start);
    end = Double.min(bounds.getMax(), end);

    if (current.getMin() == start && current.getMax() == end) {
      return;
    }

    // ignore ranges shorter than 3000
    if (end - start < 3000.0) {
      return;
    }

    // The new range is published through the slider's change stream; this method does not write it
    // into the model.
    scrollBar.getChanges().onNext(new SliderComponent.RangeChange(ValueRange.of(start, end), false));
  }

  @Override
  public boolean isValidateRoot() {
    // Returning true makes revalidation stop at this pane instead of climbing further up the
    // hierarchy.
    return true;
  }

  public final @NotNull ChartView<SampleType> getView() {
    return view;
  }

  public final void setPainters(
    @NotNull final List<? extends Painter<ChartView<SampleType>>> value) {
    view.setPainters(value);
    repaint();
  }

  public @NotNull ChartView<SampleType> getChartComponent() {
    return view;
  }

  public @NotNull Observable<RangeChangeEvent> getSelectionEvents() {
    return selectionSubject;
  }

  /**
   * Writes to the model directly, without going through the slider's change stream.
   */
  public void setVisibleRange(@NotNull final ValueRange range) {
    sampleModel.setViewRange(range);
    repaint();
  }

  public @NotNull ExportSection getColorScheme() {
    return colorScheme;
  }

  public @NotNull SampleTimelinePane<SampleType> setColorScheme(
    @NotNull final ExportSection value) {
    colorScheme = value;
    return this;
  }

  public final @NotNull List<? extends Series<SampleType>> getSeries() {
    return series;
  }

  public final SampleTimelinePane<SampleType> setSeries(
    @NotNull final List<? extends Series<SampleType>> v) {
    series = v;
    return this;
  }

  public void setScrollBarVisible(boolean visible) {
    // Skips the repaint when visibility does not change.
    if (visible == scrollBar.isVisible()) {
      return;
    }
    scrollBar.setVisible(visible);
    repaint(scrollBarBounds());
  }

  private @NotNull Rectangle scrollBarBounds() {
    final Rectangle plotRect = view.getPlotRect();
    plotRect.height += 2;

    final Dimension d = scrollBar.getPreferredSize();
    // The strip runs along the bottom of the pane, is as tall as the slider's preferred height and
    // is aligned horizontally with the plot rectangle.
    return new Rectangle(plotRect.x, getHeight() - d.height, plotRect.width, d.height);
  }

  @Override
  public void doLayout() {
    super.doLayout();
    final Insets insets = getInsets();

    // The view fills the area inside the insets, so the slider overlaps its bottom edge instead of
    // taking space from it.
    view.setBounds(insets.left, insets.top, getWidth() - insets.left - insets.right,
      getHeight() - insets.top - insets.bottom);

    if (scrollBar.isVisible()) {
      scrollBar.setBounds(scrollBarBounds());
    }
  }

  private class SelectionMouseListener extends MouseAdapter {
    /**
     * Both fields are set together by a left press and cleared on release. A non-null pressPoint
     * means a drag is in progress.
     */
    private @Nullable Point pressPoint;
    private @Nullable ValueRange pressedRange;

    @Override
    public void mouseEntered(final MouseEvent e) {
      updateHover(e);
      e.consume();
    }

    @Override
    public void mouseExited(final MouseEvent e) {
      clearHover();
      e.consume();
    }

    @Override
    public void mouseMoved(final MouseEvent e) {
      updateHover(e);
      e.consume();
    }

    private void clearHover() {
      hitSubject.onNext(Optional.empty());
    }

    private void updateHover(final MouseEvent e) {
      // Outside the plot rectangle the hit is cleared.
      if (!view.getPlotRect().contains(e.getX(), e.getY())) {
        clearHover();
        e.consume();
        return;
      }

      final long pointTimeMillis = view.getHorizontalScale().valueAtLong(e.getX());
      final RecordList collection = sampleModel.getSampleSet();

      // Maps pixel x to a time and searches for the nearest sample. A negative index means no
      // sample was found.
      final int nearestIndex = CounterFunctions.findNearestIndex(collection, pointTimeMillis);

      final Optional<SampleCursor<SampleType>> sampleHit;
      if (nearestIndex >= 0) {
        sampleHit = Optional.of(new SampleCursor<>(collection, nearestIndex));
      } else {
        sampleHit = Optional.empty();
      }
      hitSubject.onNext(sampleHit);
    }

    @Override
    public void mousePressed(final MouseEvent e) {
      if (MouseEvent.BUTTON1 != e.getButton()) {
        return;
      }

      final long pointTimeMillis = view.getHorizontalScale().valueAtLong(e.getX());
      final RecordList collection = sampleModel.getSampleSet();

      final int nearestIndex = CounterFunctions.findNearestIndex(collection, pointTimeMillis);

      // A press selects the single point at the nearest sample's end time, or an empty range if no
      // sample was found.
      final var range = nearestIndex >= 0
        ? ValueRange.ofPoint(collection.getEndTime(nearestIndex))
        : ValueRange.empty();
      pressPoint = e.getPoint();

      pressedRange = range;
      // The press event is flagged as not from the user, so isFinal reports true for it.
      selectionSubject.onNext(new RangeChangeEvent(range, false));
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
      emitSelection(e, false);

      pressPoint = null;
      pressedRange = null;
    }

    @Override
    public void mouseDragged(final MouseEvent e) {
      emitSelection(e, true);
    }

    /**
     * The selection keeps the pressed start and moves its end by the time distance dragged. For
     * example, a press at 5000 and a drag that the scale reads as +2000 give 5000..7000.
     */
    private void emitSelection(final MouseEvent e, final boolean fromUser) {
      if (pressPoint == null) {
        return;
      }

      if (pressedRange == null) {
        // pressedRange is always set together with pressPoint, so reaching here breaks that
        // pairing.
        Checks.fail();
      }

      final LinearScale scale = view.getHorizontalScale();
      final long timeDiff = scale.valueAtLong(e.getX()) - scale.valueAtLong(pressPoint.x);

      final long end = pressedRange.getMaxLong() + timeDiff;

      selectionSubject.onNext(new RangeChangeEvent(ValueRange.of(pressedRange.getMin(), end),
        fromUser));
    }
  }

  /**
   * Immutable pair of a range and its origin flag, emitted on the selection stream.
   */
  public static final class RangeChangeEvent {
    private final @NotNull ValueRange range;
    private final boolean fromUser;

    public RangeChangeEvent(@NotNull final ValueRange range, final boolean fromUser) {
      this.range = range;
      this.fromUser = fromUser;
    }

    public @NotNull ValueRange getRange() {
      return range;
    }

    public boolean isFromUser() {
      return fromUser;
    }

    /** A drag emits interim events from the user; press and release emit the final range. */
    public boolean isFinal() {
      return !fromUser;
    }
  }
}
