/*
 * Holds the inputs for drawing one plot (series, sample records, an optional sample filter, view
 * and time ranges, a window, tick lists, marker values and annotations) as mutable fields with
 * chained setters. Every field but the filter starts as an empty list, an empty range or the empty
 * record set from CounterFunctions, so those getters give non-null values before any setter runs.
 * Each setter stores the passed reference as is and returns this. build makes a second builder
 * that shares the same field references.
 */
package com.alvero.chart;

import com.alvero.ak.chart.LabeledValue;
import com.alvero.counters.CounterFunctions;
import com.alvero.counters.RecordList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlotBuilder<SampleType> {
    @NotNull
    private List<? extends Series<SampleType>> series = List.of();

    /**
     * The only nullable field; null means no filter is set, and build passes null on unchanged.
     */
    @Nullable
    private SampleCursor<SampleType> sampleFilter;

    @NotNull
    private RecordList<SampleType> sampleSet = CounterFunctions.getEmptySamples();

    @NotNull
    private ValueRange viewRange = ValueRange.empty();

    @NotNull
    private List<? extends LabeledValue> majorTicks = List.of();

    @NotNull
    private TimeRange window = TimeRange.empty();

    @NotNull
    private List<? extends Double> markerValues = List.of();

    @NotNull
    private List<? extends LabeledValue> minorTicks = List.of();

    @NotNull
    private List<? extends Annotation> annotations = List.of();

    @NotNull
    private ValueRange timeRange = ValueRange.empty();

    // Returns a new builder holding the same values as this one.
    @NotNull
    public PlotBuilder<SampleType> build() {
        // Copies field by field through the setters; lists, ranges and the record set are shared
        // rather than cloned, so a change to a mutable list passed in shows in both builders. A
        // new field must be added to this chain too, or copies keep its default.
        return new PlotBuilder<SampleType>().setSeries(getSeries()).setSampleFilter(this.
                getSampleFilter()).setSampleSet(this.getSampleSet()).setViewRange(this.getViewRange())
                .setMajorTicks(this.getMajorTicks()).setWindow(this.getWindow()).setMarkerValues
                        (this.getMarkerValues()).setMinorTicks(this.getMinorTicks()).setAnnotations(this
                                        .getAnnotations())
                .setTimeRange(this.getTimeRange());
    }

    @NotNull
    public List<? extends Series<SampleType>> getSeries() {
        return this.series;
    }

    @NotNull
    public PlotBuilder<SampleType> setSeries(@NotNull List<? extends Series<SampleType>> p) {
        // Keeps the caller's list object, so later edits to a mutable list passed here reach this
        // builder.
        this.series = p;
        return this;
    }

    @NotNull
    public RecordList<SampleType> getSampleSet() {
        return this.sampleSet;
    }

    @NotNull
    public PlotBuilder<SampleType> setSampleSet(@NotNull RecordList<SampleType> p) {
        this.sampleSet = p;
        return this;
    }

    @NotNull
    public TimeRange getWindow() {
        return this.window;
    }

    public PlotBuilder<SampleType> setWindow(@NotNull TimeRange p) {
        this.window = p;
        return this;
    }

    @NotNull
    public ValueRange getTimeRange() {
        return this.timeRange;
    }

    @NotNull
    public PlotBuilder<SampleType> setTimeRange(@NotNull ValueRange p) {
        this.timeRange = p;
        return this;
    }

    @NotNull
    public List<? extends LabeledValue> getMajorTicks() {
        return this.majorTicks;
    }

    @NotNull
    public PlotBuilder<SampleType> setMajorTicks(@NotNull List<? extends LabeledValue> p) {
        this.majorTicks = p;
        return this;
    }

    @NotNull
    public List<? extends LabeledValue> getMinorTicks() {
        return this.minorTicks;
    }

    @NotNull
    public PlotBuilder<SampleType> setMinorTicks(@NotNull List<? extends LabeledValue> p) {
        this.minorTicks = p;
        return this;
    }

    @NotNull
    public List<? extends Double> getMarkerValues() {
        return this.markerValues;
    }

    @NotNull
    public PlotBuilder<SampleType> setMarkerValues(@NotNull List<? extends Double> p) {
        this.markerValues = p;
        return this;
    }

    @Nullable
    public SampleCursor<SampleType> getSampleFilter() {
        return this.sampleFilter;
    }

    @NotNull
    public PlotBuilder<SampleType> setSampleFilter(@Nullable SampleCursor<SampleType> sampleFilter) {
        // Accepts null to clear a filter set earlier.
        this.sampleFilter = sampleFilter;
        return this;
    }

    @NotNull
    public ValueRange getViewRange() {
        return this.viewRange;
    }

    @NotNull
    public PlotBuilder<SampleType> setViewRange(@NotNull ValueRange p) {
        this.viewRange = p;
        return this;
    }

    @NotNull
    public List<? extends Annotation> getAnnotations() {
        return this.annotations;
    }

    @NotNull
    public PlotBuilder<SampleType> setAnnotations(@NotNull List<? extends Annotation> p) {
        this.annotations = p;
        return this;
    }

    /**
     * Ties one plotted value to a label text and the series it belongs to; all three fields are
     * final and set only by the constructor.
     */
    public static class Annotation<T> {
        private final double value;

        @NotNull
        private final String text;

        @NotNull
        private final Series<?> source;

        /**
         * Stores the three arguments without checks on the value or the text.
         */
        public Annotation(double value, @NotNull String text, @NotNull Series<?> source) {
            this.value = value;
            this.text = text;
            this.source = source;
        }

        public double getValue() {
            return this.value;
        }

        @NotNull
        public String getText() {
            return this.text;
        }

        @NotNull
        public Series<?> getSource() {
            return this.source;
        }
    }
}
