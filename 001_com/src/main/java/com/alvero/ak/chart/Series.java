/*
 * Base class for one plotted series. It holds the plot style, color and legend text given at
 * construction, plus drawing options that can change later: line width, stroke, highlight and
 * enabled state. It may also hold a TimeSeries data source, and subclasses supply the values
 * through getValueAt. Only setEnabled notifies the registered SeriesListeners; the other setters
 * change state without telling anyone.
 */
package com.alvero.ak.chart;

import com.alvero.laf.metal.Theme;

import java.awt.Color;
import java.awt.Stroke;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Source of values of a time-series chart
 */
public abstract class Series<RecordType> {

    /**
     * Six theme colors offered as default series colors.
     */
    public static final Color[] DEFAULT_COLORS = {Theme.amber, Theme.greenBackground, Theme.cyan, Theme.pinkBackground, Theme.indigo, Theme.lime};

    public interface SeriesListener {
        void onSeriesChanged(@NotNull final Series<?> series);
    }

    @Nullable
    protected TimeSeries<RecordType> dataSource;

    @NotNull
    public final PlotStyle axis;

    @NotNull
    public final Color color;

    @NotNull
    public final String legendText;

    /**
     * Optional legend pair, public and freely reassignable.
     */
    @Nullable
    public KeyValue legend;

    /**
     * A negative value means no width of its own; getLineWidth then uses the plot style's width.
     */
    private float lineWidth = -1;

    @Nullable
    private Stroke stroke;

    private boolean highlighted;

    private boolean enabled = true;

    @NotNull
    private final ArrayList<SeriesListener> listeners = new ArrayList<>(2);

    public Series(@NotNull final PlotStyle axis, @NotNull final Color color, @NotNull final String legendText) {
        this.axis = axis;
        this.color = color;
        // Empty legend text is rejected with IllegalArgumentException.
        if (legendText.isEmpty()) throw new IllegalArgumentException("empty legendText");
        this.legendText = legendText;
    }

    @NotNull
    public final PlotStyle getAxis() {
        final PlotStyle result = axis;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @NotNull
    public final Color getColor() {
        final Color result = color;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    public final float getLineWidth() {
        // Example: at the default -1 the plot style's width is returned; after setLineWidth(2) it
        // is 2; setting -1 again restores the fallback.
        return lineWidth < 0 ? axis.getLineWidth() : lineWidth;
    }

    public void setLineWidth(final float value) {
        lineWidth = value;
    }

    @Nullable
    public final Stroke getStroke() {
        return stroke;
    }

    public final void setStroke(@Nullable final Stroke stroke) {
        this.stroke = stroke;
    }

    @NotNull
    public final String getLegendText() {
        final String result = legendText;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    public final boolean isHighlighted() {
        return highlighted;
    }

    public final void setHighlighted(final boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Despite its name, this stores the data source instead of registering a listener.
     */
    public void addListener(@NotNull final TimeSeries<RecordType> source) {
        this.dataSource = source;
    }

    public abstract long getValueAt(final int index);

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        // Listeners are notified even when the value did not change.
        notifyListeners();
    }

    private void notifyListeners() {
        // Iterates the list directly, so a listener that adds or removes listeners during the
        // callback causes a ConcurrentModificationException.
        for (final SeriesListener listener : listeners) {
            listener.onSeriesChanged(this);
        }
    }

    public final void addListener(@NotNull final SeriesListener listener) {
        // Duplicates are kept, so a listener added twice is called twice; removeListener removes
        // one occurrence.
        listeners.add(listener);
    }

    public final void removeListener(@NotNull final SeriesListener listener) {
        listeners.remove(listener);
    }
}
