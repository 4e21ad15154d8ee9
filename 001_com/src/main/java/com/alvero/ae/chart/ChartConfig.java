/*
 * Holds the mutable settings of one chart: series builders, an optional sample window, the axis,
 * two intervals (range and bounds), an anchor range, and lists of time ticks, labels, breakpoints
 * and markers. Every setter stores the given reference and returns this, so calls chain in any
 * order, and build() copies each field through the getters into a fresh instance. Tick is an
 * immutable value that ties a numeric position and its text to a series builder.
 */
package com.alvero.ae.chart;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ae.aq.chart.TimeTick;
import com.alvero.ae.counter.Axis;
import com.alvero.ae.counter.AxisFactory;

import java.util.List;

public final class ChartConfig<SampleType> {
    /**
     * Starts as the immutable List.of(), so the default list cannot be added to; a caller wanting
     * series must pass a list through setSeries.
     */
    @NotNull
    private List<? extends SeriesBuilder<SampleType>> series = List.of();
    /**
     * The only field that may be null; getWindow returns null until setWindow is given a
     * reference.
     */
    @Nullable
    private SampleRef<SampleType> window;
    /**
     * Each new instance asks AxisFactory.defaultAxis() for its starting axis when it is
     * constructed.
     */
    @NotNull
    private Axis<SampleType> axis = AxisFactory.defaultAxis();
    @NotNull
    private Interval range = Interval.empty();
    @NotNull
    private List<? extends TimeTick> ticks = List.of();
    /**
     * Unlike range and bounds, which start as the shared empty Interval, anchor starts from
     * Range.defaultRange().
     */
    @NotNull
    private Range anchor = Range.defaultRange();
    @NotNull
    private List<? extends Double> breakpoints = List.of();
    @NotNull
    private List<? extends TimeTick> labels = List.of();
    @NotNull
    private List<? extends Tick> markers = List.of();
    @NotNull
    private Interval bounds = Interval.empty();

    /**
     * Produces a second config that holds the same references as this one: lists, axis, intervals
     * and anchor are shared, not copied, so changing a shared mutable list through either config
     * shows in both. Each setter only assigns a field, so the order of the chained calls has no
     * effect on the result.
     */
    @NotNull
    public ChartConfig<SampleType> build() {
        return new ChartConfig<SampleType>()
                .setSeries(getSeries())
                .setWindow(getWindow())
                .setAxis(getAxis())
                .setRange(getRange())
                .setTicks(getTicks())
                .setAnchor(getAnchor())
                .setBreakpoints(getBreakpoints())
                .setLabels(getLabels())
                .setMarkers(getMarkers())
                .setBounds(getBounds());
    }

    @NotNull
    public List<? extends SeriesBuilder<SampleType>> getSeries() {
        return series;
    }

    @NotNull
    public ChartConfig<SampleType> setSeries(@NotNull List<? extends SeriesBuilder<SampleType>> series) {
        // Stores the reference as given, with no null check and no copy; a later change to a
        // mutable list passed here is visible through getSeries.
        this.series = series;
        return this;
    }

    @NotNull
    public Axis<SampleType> getAxis() {
        return axis;
    }

    @NotNull
    public ChartConfig<SampleType> setAxis(@NotNull Axis<SampleType> axis) {
        this.axis = axis;
        return this;
    }

    @NotNull
    public Range getAnchor() {
        return anchor;
    }

    public ChartConfig<SampleType> setAnchor(@NotNull Range anchor) {
        this.anchor = anchor;
        return this;
    }

    @NotNull
    public Interval getBounds() {
        return bounds;
    }

    @NotNull
    public ChartConfig<SampleType> setBounds(@NotNull Interval bounds) {
        this.bounds = bounds;
        return this;
    }

    @NotNull
    public List<? extends TimeTick> getTicks() {
        return ticks;
    }

    @NotNull
    public ChartConfig<SampleType> setTicks(@NotNull List<? extends TimeTick> ticks) {
        this.ticks = ticks;
        return this;
    }

    @NotNull
    public List<? extends TimeTick> getLabels() {
        return labels;
    }

    @NotNull
    public ChartConfig<SampleType> setLabels(@NotNull List<? extends TimeTick> labels) {
        this.labels = labels;
        return this;
    }

    @NotNull
    public List<? extends Double> getBreakpoints() {
        return breakpoints;
    }

    @NotNull
    public ChartConfig<SampleType> setBreakpoints(@NotNull List<? extends Double> breakpoints) {
        this.breakpoints = breakpoints;
        return this;
    }

    @Nullable
    public SampleRef<SampleType> getWindow() {
        return window;
    }

    @NotNull
    public ChartConfig<SampleType> setWindow(@Nullable SampleRef<SampleType> window) {
        // Unlike the other setters this one accepts null, which clears the window.
        this.window = window;
        return this;
    }

    @NotNull
    public Interval getRange() {
        return range;
    }

    @NotNull
    public ChartConfig<SampleType> setRange(@NotNull Interval range) {
        this.range = range;
        return this;
    }

    @NotNull
    public List<? extends Tick> getMarkers() {
        return markers;
    }

    @NotNull
    public ChartConfig<SampleType> setMarkers(@NotNull List<? extends Tick> markers) {
        this.markers = markers;
        return this;
    }

    /**
     * Immutable marker entry: a numeric position, its text, and the series it belongs to (the
     * type argument is the series' sample type).
     */
    public static class Tick<SampleType> {
        private final double value;
        @NotNull
        private final String label;
        /**
         * Typed as SeriesBuilder<?>, so a tick can point at a builder of any sample type
         * regardless of Tick's own type argument.
         */
        @NotNull
        private final SeriesBuilder<?> source;

        /**
         * Stores all three values unchanged with no range check, so value may be NaN or infinite.
         */
        public Tick(double value, @NotNull String label, @NotNull SeriesBuilder<?> source) {
            this.value = value;
            this.label = label;
            this.source = source;
        }

        public double getValue() {
            return value;
        }

        @NotNull
        public String getLabel() {
            return label;
        }

        @NotNull
        public SeriesBuilder<?> getSource() {
            return source;
        }
    }
}
