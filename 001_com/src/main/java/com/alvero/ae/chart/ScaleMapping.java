/*
 * Two-way linear mapping between integer positions and double values, fixed by two reference pairs
 * (p1, v1) and (p2, v2). valueAt and its rounding variants map positions to values, and indexOf
 * maps values back to positions, rounding to the nearest int.
 */
package com.alvero.ae.chart;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;

import java.util.function.DoubleToIntFunction;
import java.util.function.IntToDoubleFunction;

public final class ScaleMapping {
    @NotNull
    private final IntToDoubleFunction indexToValue;
    @NotNull
    private final DoubleToIntFunction valueToIndex;

    private ScaleMapping(@NotNull IntToDoubleFunction indexToValue, @NotNull DoubleToIntFunction valueToIndex) {
        this.indexToValue = indexToValue;
        this.valueToIndex = valueToIndex;
    }

    @NotNull
    public static ScaleMapping linear(int p1, double v1, int p2, double v2) {
        // For linear(0, 100.0, 10, 200.0), valueAt(5) is 150.0 and indexOf(150.0) is 5. When the
        // two positions are equal every value is 0, and when the two values are equal every
        // position is 0.
        IntToDoubleFunction pxToTime = p1 == p2
            ? px -> 0
            : px -> {
                double slope = (v2 - v1) / (p2 - p1);
                return v1 + (px - p1) * slope;
            };
        DoubleToIntFunction timeToPx = v1 == v2
            ? v -> 0
            : v -> {
                double slope = (p2 - p1) / (v2 - v1);
                return Utils.roundToInt(p1 + (v - v1) * slope);
            };
        return new ScaleMapping(pxToTime, timeToPx);
    }

    public double valueAt(int position) {
        return indexToValue.applyAsDouble(position);
    }

    public double valueAtRounded(double position) {
        return valueAt(Utils.roundToInt(position));
    }

    public long longValueAt(int position) {
        return Utils.roundToLong(valueAt(position));
    }

    /** longValueAt under the name the timeline views call: the time at a pixel position. */
    public long timeAt(int position) {
        return longValueAt(position);
    }

    public int indexOf(double value) {
        return valueToIndex.applyAsInt(value);
    }
}
