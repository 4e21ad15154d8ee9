/*
 * Converts between integer indices and double values along a straight line fixed by two anchor
 * pairs, in both directions. The factory linear builds one function for each direction up front,
 * each with its own degenerate case, and the instance methods only delegate to them.
 * valueAtFractional and the long variants convert before or after calling valueAt, and pixelToTime
 * just calls valueAtLong.
 */
package com.alvero.chart;

import com.alvero.util2.MathUtils;

import java.util.function.DoubleToIntFunction;
import java.util.function.IntToDoubleFunction;

import org.jetbrains.annotations.NotNull;

public final class LinearScale {
    @NotNull
    private final IntToDoubleFunction indexToValue;
    @NotNull
    private final DoubleToIntFunction valueToIndex;

    private LinearScale(@NotNull IntToDoubleFunction indexToValue, @NotNull DoubleToIntFunction valueToIndex) {
        this.indexToValue = indexToValue;
        this.valueToIndex = valueToIndex;
    }

    // Maps indexSrc to valueSrc and indexDst to valueDst linearly; a degenerate side maps everything to zero.
    @NotNull
    public static LinearScale linear(int indexSrc, double valueSrc, int indexDst, double valueDst) {
        IntToDoubleFunction toValue;
        DoubleToIntFunction toIndex;
        if (indexSrc != indexDst) {
            // Value change per index step; for example anchors (0, 10.0) and (4, 30.0) give 5.0,
            // so index 2 maps to 10.0 + 2 * 5.0 = 20.0.
            final double indexToValueRatio = (valueDst - valueSrc) / (indexDst - indexSrc);
            toValue = new IntToDoubleFunction() {
                public final double applyAsDouble(int index) {
                    return valueSrc + (index - indexSrc) * indexToValueRatio;
                }
            };
        } else {
            toValue = new IntToDoubleFunction() {
                public final double applyAsDouble(int it) {
                    return 0.0D;
                }
            };
        }

        // Checked apart from the index side: a zero value span would divide by zero in the ratio,
        // so every value then maps to index 0 even when the forward direction works.
        if (valueSrc != valueDst) {
            // Inverse of the forward ratio; with the same anchors it is 0.2, so value 25.0 gives 0
            // + 15.0 * 0.2 = 3.0 and then index 3.
            final double valueToIndexRatio = (indexDst - indexSrc) / (valueDst - valueSrc);
            toIndex = new DoubleToIntFunction() {
                public final int applyAsInt(double value) {
                    return MathUtils.roundToInt(indexSrc +
                            (value - valueSrc) * valueToIndexRatio);
                }
            };
        } else {
            toIndex = new DoubleToIntFunction() {
                public final int applyAsInt(double it) {
                    return 0;
                }
            };
        }

        return new LinearScale(toValue, toIndex);
    }

    public final double valueAt(int index) {
        return this.indexToValue.applyAsDouble(index);
    }

    public final double valueAtFractional(double x) {
        // Converts x with MathUtils.roundToInt first, so only a whole index is ever evaluated,
        // never a point between two indices.
        return this.valueAt(MathUtils.roundToInt(x));
    }

    public final long pixelToTime(int x) {
        return valueAtLong(x);
    }

    public final long valueAtLong(int index) {
        // A scale with equal index anchors always yields 0 here, since valueAt returns 0.0.
        return MathUtils.roundToLong(this.valueAt(index));
    }

    public final int indexAt(double y) {
        return this.valueToIndex.applyAsInt(y);
    }
}
