/*
 * Builds a Swing view that stacks a timeline chart under a range scroll bar (the navigator) and
 * turns pointer input into chart events. Mouse moves over the plot area are mapped through the
 * chart's x scale to a sample index and published as hover hits, and left-button presses and drags
 * are published as selection changes. Wheel input becomes a pan or a zoom of the model's anchor
 * range, which is sent into the navigator's change stream rather than applied directly. The
 * navigator appears as soon as the pointer enters the chart or navigator and hides only after the
 * pointer has been outside both for a second. The chart and this view share the same model object,
 * which setModel replaces in both.
 */
package com.alvero.ae.chart;

import com.alvero.ui.DpiScale;
import com.alvero.ui.MouseEvents;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.counter.Axis;
import com.alvero.ae.counter.AxisFactory;
import com.alvero.ui.chart.format.ValueFormatter;
import com.alvero.ae.treetable.Palette;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableValue;
import com.alvero.ui.statistics.view.StatisticsView;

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

public class SampleView<SampleType> extends StatisticsView {

    /**
     * Shared with the chart: the constructor passes this instance and setModel hands each new one
     * to the chart, so setRange changes what the chart draws.
     */
    private @NotNull ChartConfig<SampleType> model = new ChartConfig<>();
    private @NotNull List<? extends SeriesBuilder<SampleType>> overlays = List.of();
    private final @NotNull TimelineView<SampleType> chart;
    private @NotNull Palette palette = Palette.DEFAULT;
    private @NotNull ValueFormatter formatter = Double::toString;
    /**
     * Emits an empty Optional whenever the pointer leaves the plot area or lies over no sample, so
     * subscribers can clear their highlight.
     */
    private final @NotNull PublishSubject<Optional<SampleRef<SampleType>>> hoverHits = PublishSubject.create();
    private final @NotNull PublishSubject<SelectionChange> selections = PublishSubject.create();
    private final @NotNull RangeScrollBar navigator = new RangeScrollBar(); // navigates along plot area
    private @NotNull ViewMode mode = ViewMode.UNKNOWN;
    /**
     * True while the pointer is over the chart or the navigator; it drives the navigator's
     * visibility through the two subscriptions in the constructor.
     */
    private final @NotNull ObservableValue<Boolean> hovered = ObservableValue.of(false);

    static public final class SelectionChange {

        private final @NotNull Interval range;
        private final boolean dragging;

        public SelectionChange(final @NotNull Interval range, final boolean dragging) {
            this.range = range;
            this.dragging = dragging;
        }

        public @NotNull Interval getRange() {
            return range;
        }

        /** A selection still being dragged: applied to the views at once. */
        public boolean isLive() {
            return isDragging();
        }

        public boolean isDragging() {
            return dragging;
        }
    }

    /**
     * Each add passes the current component count as its constraint, so the navigator, added
     * second, gets a larger value than the chart.
     */
    public SampleView() {
        // to clarify overlap order:
        chart = new TimelineView<>(model, navigator);
        add(chart, getComponentCount(), 0);
        add(navigator, getComponentCount(), 0);

        // Enabling the mask makes AWT call processMouseWheelEvent even though no wheel listener is
        // registered on this view.
        enableEvents(AWTEvent.MOUSE_WHEEL_EVENT_MASK);

        final MouseHandler mouseHandler = new MouseHandler();
        chart.addMouseListener(mouseHandler);
        chart.addMouseMotionListener(mouseHandler);

        // Showing happens at once, on the event queue scheduler because it touches Swing
        // components.
        hovered
            .filter(h -> h)
            .observeOn(EventQueueScheduler.getInstance())
            .subscribe(s -> {
                setNavigatorVisible(true);
            })
        ;

        // hide the navigator only if the pointer has stayed outside for a second
        hovered
            .filter(h -> !h)
            .debounce(1, TimeUnit.SECONDS)
            .observeOn(EventQueueScheduler.getInstance())
            .subscribe(s -> {
                // The filter runs before the debounce, so re-entering does not cancel a pending
                // hide; re-reading the current value keeps the navigator shown if the pointer came
                // back within the second.
                setNavigatorVisible(hovered.get());
            })
        ;

        // Registered on both chart and navigator, so moving from one to the other yields an exit
        // then an enter, and hovered ends up true again.
        final MouseAdapter hoverListener = new MouseAdapter() {
            @Override
            public void mouseEntered(final MouseEvent e) {
                hovered.set(true);
            }

            @Override
            public void mouseExited(final MouseEvent e) {
                hovered.set(false);
            }
        };
        chart.addMouseListener(hoverListener);
        navigator.addMouseListener(hoverListener);

        // Starts hidden; doLayout gives the navigator bounds only while it is visible.
        navigator.setVisible(false);
    }

    private class MouseHandler extends MouseAdapter {

        /**
         * Set together on a left-button press and cleared on release; while they are null, drags
         * and releases emit nothing, so gestures begun with other buttons are ignored.
         */
        private @Nullable2 Point pressPoint;
        private @Nullable2 Interval pressRange;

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
            hoverHits.onNext(Optional.empty());
        }

        /**
         * Converts the pointer x to an axis value with the chart's x scale, then looks up the
         * sample index; a negative index means no sample there and yields an empty hit.
         */
        private void updateHover(final MouseEvent e) {
            final Rectangle plotBounds = chart.getPlotBounds();
            if (!plotBounds.contains(e.getX(), e.getY())) {
                clearHover();
                e.consume();
                return;
            }

            final long nanos = chart.getXScale().longValueAt(e.getX());
            final Axis axis = model.getAxis();
            final int index = AxisFactory.indexAt(axis, nanos);
            final Optional<SampleRef<SampleType>> ref = index >= 0 ? Optional.of(new SampleRef<>(axis, index)) : Optional.empty();
            hoverHits.onNext(ref);
        }

        @Override
        public void mousePressed(final MouseEvent e) {
            if (MouseEvent.BUTTON1 != e.getButton()) {
                return;
            }
            // A click makes the chart the focused view, which Export to... and the copy actions act on.
            SwingUtils2.focusComponent(SampleView.this);

            final long nanos = chart.getXScale().longValueAt(e.getX());

            final Axis axis = model.getAxis();
            final int index = AxisFactory.indexAt(axis, nanos);
            // A press over a sample selects just that sample's value; a press over no sample emits
            // an empty interval.
            final Interval range = index >= 0 ? Interval.single(axis.valueAt(index)) : Interval.empty();
            pressPoint = e.getPoint();
            pressRange = range;
            selections.onNext(new SelectionChange(range, false));
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            // The release emits the final interval with dragging false, after which the press
            // state is reset.
            dragSelection(e, false);
            pressPoint = null;
            pressRange = null;
        }

        @Override
        public void mouseDragged(final MouseEvent e) {
            dragSelection(e, true);
        }

        /**
         * The offset is measured in axis units, not pixels: if the press range starts at 1000 and
         * the scale maps the current x 500 units right of the press point, the emitted interval
         * runs from the press range's min to 1500.
         */
        private void dragSelection(final MouseEvent e, final boolean dragging) {
            if (pressPoint == null) {
                return;
            }
            // pressRange is assigned in the same press handler as pressPoint, so it is non-null
            // once the check above passes.
            Preconditions2.requireNonNull(pressRange);

            final ScaleMapping scale = chart.getXScale();
            final long deltaX = scale.longValueAt(e.getX()) - scale.longValueAt(pressPoint.x);
            final long startX = pressRange.getMinLong() + deltaX;
            selections.onNext(new SelectionChange(Interval.of(pressRange.getMin(), startX), dragging));
        }
    }

    public @NotNull ChartConfig<SampleType> getModel() {
        return model;
    }

    public void setModel(final @NotNull ChartConfig<SampleType> model) {
        this.model = model;

        // The navigator is given the new model's anchor before the chart receives the model.
        navigator.setRange(model.getAnchor());

        chart.setModel(model);
        repaint();
    }

    public @NotNull RangeScrollBar getNavigator() {
        return navigator;
    }

    public @NotNull ValueFormatter getFormatter() {
        return formatter;
    }

    /** The value formatter, under the name the counter views chain it. */
    public @NotNull SampleView<SampleType> setModel(final @NotNull ValueFormatter formatter) {
        return setFormatter(formatter);
    }

    public @NotNull SampleView<SampleType> setFormatter(final @NotNull ValueFormatter formatter) {
        this.formatter = formatter;
        return this;
    }

    public @NotNull ViewMode getMode() {
        return mode;
    }

    public SampleView<SampleType> setMode(final @NotNull ViewMode mode) {
        this.mode = mode;
        return this;
    }

    public @NotNull Observable<Optional<SampleRef<SampleType>>> getHoverHits() {
        return hoverHits;
    }

    public @NotNull ObservableValue<Boolean> getHovered() {
        return hovered;
    }

    @Override
    protected void processMouseWheelEvent(final MouseWheelEvent e) {
        // Pan gestures are handled by the shared mouse helper and do not reach the zoom and scroll
        // logic below.
        if (MouseEvents.isPan(e)) {
            MouseEvents.handlePan(e);
            return;
        }

        final ScaleMapping scale = chart.getXScale();
        // One step moves the range by the axis length of one DPI-scaled pixel: if a pixel spans
        // 1000 units, a rotation of 1 with a scroll amount of 3 in unit mode gives a delta of
        // 3000.
        final double panDistance = scale.valueAt(DpiScale.scale(1.0)) - scale.valueAt(0);
        double delta = panDistance * e.getPreciseWheelRotation();
        if (MouseWheelEvent.WHEEL_UNIT_SCROLL == e.getScrollType()) {
            delta *= e.getScrollAmount();
        }

        final Range anchor = model.getAnchor();
        final Interval current = anchor.getRange();

        final Interval max = anchor.getLimits();
        final Interval next;
        final boolean zoomingIn;
        if (MouseEvents.isZoom(e)) {
            // The event is in this view's coordinates, so it is converted to the chart's before
            // the x scale finds the pivot value under the pointer.
            final Point pointInChart = SwingUtilities.convertPoint(this, e.getX(), e.getY(), chart);
            final double xInChart = pointInChart.getX();
            final double pivotValue = scale.valueAtRounded(xInChart);
            zoomingIn = delta < 0;
            final double scaleFactor;
            if (zoomingIn) {
                // The two factors are reciprocal (0.81 × 1.2345679… ≈ 1), so zooming in and then
                // out by the same number of steps returns close to the starting length.
                scaleFactor = 0.81;
            } else {
                scaleFactor = 1.2345679012345678;
            }
            // Clamping to the anchor limits keeps the zoomed or shifted range inside the data's
            // extent.
            next = RangeUtils.clampRange(max, current.scaleAround(scaleFactor, pivotValue));
        } else {
            zoomingIn = false;
            next = RangeUtils.clampRange(max, current.shift(delta));
        }

        // A range already pressed against its limits clamps to itself, so no change event is sent.
        if (current.equals(next)) {
            return;
        }
        // Zooming in stops once the next range would be shorter than 1e4 axis units; zooming out
        // and scrolling are not limited here.
        if (zoomingIn && next.getLength() < 1e4) {
            return;
        }

        // The new range goes through the navigator's change stream with the flag false, so
        // whatever subscribes to that stream applies it.
        navigator.getChanges().onNext(new RangeScrollBar.RangeChange(next, false));
    }

    @SuppressWarnings({ "RedundantIfStatement", "BooleanMethodIsAlwaysInverted" })
    @Override
    public boolean isValidateRoot() {
        return true;
    }

    public final @NotNull TimelineView<SampleType> getChart() {
        return chart;
    }

    public final void setPainters(final @NotNull List<? extends Painter<TimelineView<SampleType>>> list) {
        chart.setPainters(list);
        repaint();
    }

    public @NotNull Observable<SelectionChange> getSelections() {
        return selections;
    }

    /**
     * Only the model changes here; the navigator is not told of the new range.
     */
    public void setRange(@NotNull Interval range) {
        model.setRange(range);
        repaint();
    }

    public @NotNull Palette getPalette() {
        return palette;
    }

    public @NotNull SampleView<SampleType> setPalette(final @NotNull Palette palette) {
        this.palette = palette;
        return this;
    }

    public @NotNull SampleView<SampleType> setTheme(final @NotNull Palette palette) { return setPalette(palette); }

    public final @NotNull List<? extends SeriesBuilder<SampleType>> getOverlays() {
        return overlays;
    }

    /** The sample type follows the series, as SeriesBuilder's chain (a new view holds none). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final <S> SampleView<S> setOverlays(final @NotNull List<? extends SeriesBuilder<S>> overlays) {
        // The same instance is returned, retyped to the series' sample type.
        this.overlays = (List) overlays;
        return (SampleView<S>) this;
    }

    public void setNavigatorVisible(boolean visible) {
        // Returning early when nothing changes avoids a needless repaint.
        if (visible == navigator.isVisible()) {
            return;
        }

        navigator.setVisible(visible);
        final Rectangle clip = computeNavigatorBounds();
        // Only the navigator's strip is repainted, not the whole view.
        repaint(clip);
    }

    /**
     * The strip spans the plot horizontally and sits at the bottom at the navigator's preferred
     * height: plot x 40 and width 600, view height 300 and preferred height 20 give (40, 280, 600,
     * 20).
     */
    private @NotNull Rectangle computeNavigatorBounds() {
        // navigator bounds match chart's
        final Rectangle chartBounds = chart.getPlotBounds();
        chartBounds.height += 2;
        final Dimension navigatorSize = navigator.getPreferredSize();
        return new Rectangle(
            chartBounds.x,
            getHeight() - navigatorSize.height,
            chartBounds.width,
            navigatorSize.height
        );
    }

    @Override
    public void doLayout() {
        super.doLayout();
        final Insets insets = getInsets();

        // The chart fills the area inside the insets, and the navigator, when shown, is placed
        // over its bottom edge.
        chart.setBounds(insets.left, insets.top,
            getWidth() - insets.left - insets.right,
            getHeight() - insets.top - insets.bottom);

        if (navigator.isVisible()) {
            navigator.setBounds(computeNavigatorBounds());
        }
    }
}
