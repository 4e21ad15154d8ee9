/*
 * Holds the configuration and drawing state of one chart line: its style, line width, stroke,
 * theme colors and name, the function that reads a value from each sample, an optional label
 * function and an empty check. Every setter returns the same instance so calls can be chained,
 * which create() and copy() rely on. The stroke is resolved lazily: an explicit stroke wins,
 * otherwise a BasicStroke built from the effective width is cached until the style or width
 * changes. Each instance owns its own PolylinePath that is refilled for drawing.
 */
package com.alvero.chart;

import com.alvero.ui.ThemeAwareColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Series<SampleType> {
    /**
     * Public and mutable; assigning it directly skips setStyle, so the cached stroke is not
     * cleared.
     */
    public @NotNull SeriesStyle style;

    /**
     * A negative value means the width comes from the style; the constructor starts it at -1.
     */
    private float lineWidth;
    private @Nullable Stroke explicitStroke;
    /**
     * Cached stroke, null until createStroke runs; reset by setStyle and setLineWidth because both
     * change the effective width.
     */
    private @Nullable Stroke derivedStroke;
    private final @NotNull PolylinePath path;
    private @NotNull ThemeAwareColor primaryColors;
    private @NotNull ThemeAwareColor secondaryColors;
    private @NotNull String myName;
    private @NotNull ValueExtractor<SampleType> valueFunction;
    private @Nullable SampleLabeler<SampleType> labelFormatter;
    /**
     * A single lambda shared by all sample types; defaultEmptyCheck casts it to the caller's type.
     */
    private static final @NotNull EmptyCheck<?> EMPTY_CHECK = c -> c.getSize() == 0;
    private @NotNull EmptyCheck<SampleType> emptyCheck;

    public static @NotNull <SampleType> Series<SampleType> create() {
        return new Series<>();
    }

    /**
     * Copies configuration only. The new series gets its own path and rebuilds its derived stroke
     * lazily, while colors, functions and the explicit stroke are shared references. lineWidth is
     * copied raw, so -1 keeps following the style.
     */
    public @NotNull Series<SampleType> copy() {
        Series<SampleType> copy2 = new Series<SampleType>()
            .setStyle(style)
            .setLineWidth(lineWidth)
            .setStroke(explicitStroke)
            .setPrimaryColors(primaryColors)
            .setSecondaryColors(secondaryColors)
            .setName(myName)
            .setValueFunction(valueFunction)
            .setLabelFormatter(labelFormatter)
            .setEmptyCheck(emptyCheck);
        if (copy2 != null) {
            return copy2;
        }
        throw new IllegalStateException("Method must not return null");
    }

    private Series() {
        this.style = SeriesStyle.ABSOLUTE_LINE;
        this.lineWidth = -1.0f;
        this.path = new PolylinePath();
        this.primaryColors = new ThemeAwareColor(new Color(241, 74, 153), new Color(42, 245, 152));
        this.secondaryColors = new ThemeAwareColor(new Color(136, 38, 171), new Color(0, 158, 253));
        this.myName = "";
        // The default value function returns 0.0 for every sample until one is set.
        this.valueFunction = (c, i) -> 0.0;
        this.emptyCheck = defaultEmptyCheck();
    }

    public @NotNull ValueExtractor<SampleType> getValueFunction() {
        ValueExtractor<SampleType> sampleTypeValueExtractor = this.valueFunction;
        if (sampleTypeValueExtractor != null) {
            return sampleTypeValueExtractor;
        }
        throw new IllegalStateException("Method must not return null");
    }

    public @NotNull Series<SampleType> setValueFunction(@NotNull ValueExtractor<SampleType> valueFunction) {
        this.valueFunction = valueFunction;
        Series<SampleType> sampleTypeSeries = this;
        if (sampleTypeSeries != null) {
            return sampleTypeSeries;
        }
        throw new IllegalStateException("Method must not return null");
    }

    public @Nullable SampleLabeler<SampleType> getLabelFormatter() {
        return this.labelFormatter;
    }

    public @NotNull Series<SampleType> setLabelFormatter(@Nullable SampleLabeler<SampleType> labelFormatter) {
        this.labelFormatter = labelFormatter;
        Series<SampleType> sampleTypeSeries = this;
        if (sampleTypeSeries != null) {
            return sampleTypeSeries;
        }
        throw new IllegalStateException("Method must not return null");
    }

    public static @NotNull <SampleType> EmptyCheck<SampleType> defaultEmptyCheck() {
        // The unchecked cast is harmless because the lambda calls only getSize, which does not
        // depend on the sample type.
        EmptyCheck<SampleType> sampleTypeEmptyCheck = (EmptyCheck<SampleType>) Series.EMPTY_CHECK;
        if (sampleTypeEmptyCheck != null) {
            return sampleTypeEmptyCheck;
        }
        throw new IllegalStateException("Method must not return null");
    }

    public @NotNull EmptyCheck<SampleType> getEmptyCheck() {
        EmptyCheck<SampleType> sampleTypeEmptyCheck = this.emptyCheck;
        if (sampleTypeEmptyCheck != null) {
            return sampleTypeEmptyCheck;
        }
        throw new IllegalStateException("Method must not return null");
    }

    public @NotNull Series<SampleType> setEmptyCheck(@NotNull EmptyCheck<SampleType> emptyCheck) {
        this.emptyCheck = emptyCheck;
        Series<SampleType> sampleTypeSeries = this;
        if (sampleTypeSeries != null) {
            return sampleTypeSeries;
        }
        throw new IllegalStateException("Method must not return null");
    }

    public @NotNull SeriesStyle getStyle() {
        SeriesStyle seriesStyle = this.style;
        if (seriesStyle != null) {
            return seriesStyle;
        }
        throw new IllegalStateException("Method must not return null");
    }

    public @NotNull Series<SampleType> setStyle(@NotNull SeriesStyle style) {
        this.style = style;
        // The width may come from the style, so the cached stroke is dropped and rebuilt on the
        // next getStroke.
        this.derivedStroke = null;
        Series<SampleType> sampleTypeSeries = this;
        if (sampleTypeSeries != null) {
            return sampleTypeSeries;
        }
        throw new IllegalStateException("Method must not return null");
    }

    public @NotNull ThemeAwareColor getPrimaryColors() {
        ThemeAwareColor themeAwareColor = this.primaryColors;
        if (themeAwareColor != null) {
            return themeAwareColor;
        }
        throw new IllegalStateException("Method must not return null");
    }

    public @NotNull Series<SampleType> setPrimaryColors(@NotNull ThemeAwareColor primaryColors) {
        this.primaryColors = primaryColors;
        Series<SampleType> sampleTypeSeries = this;
        if (sampleTypeSeries != null) {
            return sampleTypeSeries;
        }
        throw new IllegalStateException("Method must not return null");
    }

    public @NotNull ThemeAwareColor getSecondaryColors() {
        ThemeAwareColor themeAwareColor = this.secondaryColors;
        if (themeAwareColor != null) {
            return themeAwareColor;
        }
        throw new IllegalStateException("Method must not return null");
    }

    public @NotNull Series<SampleType> setSecondaryColors(@NotNull ThemeAwareColor secondaryColors) {
        this.secondaryColors = secondaryColors;
        Series<SampleType> sampleTypeSeries = this;
        if (sampleTypeSeries != null) {
            return sampleTypeSeries;
        }
        throw new IllegalStateException("Method must not return null");
    }

    public float getLineWidth() {
        float result = this.lineWidth;
        // Example: with the default -1 and ADDITIVE_LINE this returns 1.5; after setLineWidth(4)
        // it returns 4. Zero is kept as zero, because only negative values fall back to the style.
        return (result < 0.0f) ? this.style.getLineWidth() : result;
    }

    public @NotNull Series<SampleType> setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        this.derivedStroke = null;
        Series<SampleType> sampleTypeSeries = this;
        if (sampleTypeSeries != null) {
            return sampleTypeSeries;
        }
        throw new IllegalStateException("Method must not return null");
    }

    private @NotNull Stroke createStroke() {
        if (this.derivedStroke == null) {
            // Built once per change of style or width, with butt caps and miter joins.
            this.derivedStroke = new BasicStroke(this.getLineWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        }
        Stroke stroke = this.derivedStroke;
        if (stroke != null) {
            return stroke;
        }
        throw new IllegalStateException("Method must not return null");
    }

    public @NotNull Stroke getStroke() {
        Stroke s = this.explicitStroke;
        // An explicit stroke overrides style and width entirely; setting it back to null returns
        // to the derived stroke.
        Stroke result = (s != null) ? s : this.createStroke();
        if (result != null) {
            return result;
        }
        throw new IllegalStateException("Method must not return null");
    }

    public @NotNull Series<SampleType> setStroke(@Nullable Stroke explicitStroke) {
        this.explicitStroke = explicitStroke;
        Series<SampleType> sampleTypeSeries = this;
        if (sampleTypeSeries != null) {
            return sampleTypeSeries;
        }
        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Returns the same path object on every call; the drawing code refills it through
     * resetWithBounds.
     */
    public @NotNull PolylinePath getPath() {
        PolylinePath polylinePath = this.path;
        if (polylinePath != null) {
            return polylinePath;
        }
        throw new IllegalStateException("Method must not return null");
    }

    public @NotNull String getName() {
        String myName = this.myName;
        if (myName != null) {
            return myName;
        }
        throw new IllegalStateException("Method must not return null");
    }

    public @NotNull Series<SampleType> setName(@NotNull String myName) {
        this.myName = myName;
        Series<SampleType> sampleTypeSeries = this;
        if (sampleTypeSeries != null) {
            return sampleTypeSeries;
        }
        throw new IllegalStateException("Method must not return null");
    }
}
